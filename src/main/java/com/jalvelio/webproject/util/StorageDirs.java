package com.jalvelio.webproject.util;

import java.io.File;

/**
 * The app's folders, set by WebApplication.onCreate under the external files dir.
 */
public final class StorageDirs {
    public static File rootDir;
    public static File tempDir;
    public static File httpErrorDir;
    public static File logsDir;
    public static File downloadDir;
    public static File webAppsDir;
    public static File imageDir;
}
