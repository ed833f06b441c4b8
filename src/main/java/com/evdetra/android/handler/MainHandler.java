package com.evdetra.android.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper.
 */
public final class MainHandler {

    public static final MainHandler instance = new MainHandler();

    public final Handler handler = new Handler(Looper.getMainLooper());
}
