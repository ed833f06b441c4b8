package com.jalvelio.webproject.util;

import com.evdetra.android.message.ClassMessageCenter;

/**
 * The numbered messages (location 100, push 101, update 103, LocInfo 104) travel on one bus for
 * every screen.
 */
public final class AppMsgCenter {
    public static final ClassMessageCenter msgCenter = Analytics.codeBus;
}
