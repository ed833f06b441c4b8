package com.evdetra.android;

import com.evdetra.android.log.LogWriter;

/**
 * Static entry to the process's one LogWriter.
 */
public final class Logger {

    private static final LogWriter writer = new LogWriter();

    public static com.evdetra.android.log.Logger getInstance() {
        return writer;
    }

    public static void log(String message) {
        writer.info(message);
    }

    /**
     * The entry is tagged with the simple name of source's class.
     */
    public static void log(String message, Object source) {
        writer.logWithSource(message, source);
    }
}
