package com.evdetra.android;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Where and how the crash handler appends a crash.
 */
public final class CrashLogger {

    public boolean showTime = true;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    public String prefix = "crash";
    public File file;

    public CrashLogger(File file) {
        this.file = file;
    }
}
