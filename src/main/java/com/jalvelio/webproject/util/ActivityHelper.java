package com.jalvelio.webproject.util;

import android.app.Activity;
import android.view.WindowManager;

public final class ActivityHelper {

    /**
     * For the camera screens, before setContentView: full screen, and the screen stays on while
     * scanning.
     */
    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
