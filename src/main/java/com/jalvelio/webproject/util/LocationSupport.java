package com.jalvelio.webproject.util;

import android.content.Context;

import com.evdetra.android.Logger;

public final class LocationSupport {

    /**
     * Logs location events (start, fixes, errors) with the component they come from.
     */
    public static final class LocationReporter {
        public static final LocationReporter instance = new LocationReporter();

        private LocationReporter() {
        }

        public void logWithContext(Context context, String message) {
            Logger.log(message, context);
        }
    }
}
