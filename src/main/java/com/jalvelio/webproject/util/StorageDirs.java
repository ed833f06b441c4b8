package com.jalvelio.webproject.util;

import java.io.File;

/**
 * The app's folders, set by WebApplication.onCreate under the external files dir.
 */
public final class StorageDirs {
    public static File logDir;
    public static File cacheDir;
    public static File tempDir;
    public static File poolDir;
    public static File packDir;
    public static File downloadDir;
    public static File imageDir;
}
