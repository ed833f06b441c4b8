/*
 * Entry points for logging, implemented by LogWriter.
 */
package com.evdetra.android.log;

import android.content.Context;

public interface Logger{
    void resetLevel();
    void startLogService(Context context);
    void logException(Exception exception);
    void info(String message);
    void logWithSource(String message, Object source);
}
