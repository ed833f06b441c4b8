package com.jalvelio.webproject.util;

import android.app.Activity;
import android.view.WindowManager;

public final class AppInitializer {

    /**
     * The web shell's window: hardware accelerated for the WebView, and resized above the soft
     * keyboard so the page's inputs stay visible.
     */
    public static void init(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
