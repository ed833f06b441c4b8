/*
 * Clears cache contents one child at a time through FileDeleter, which also removes nested
 * folders.
 */
package com.jalvelio.webproject.util;

import android.content.Context;

import com.jalvelio.webproject.util.tool.FileDeleter;

import java.io.File;

public final class CacheCleaner {

    /**
     * Empties the app's internal and external cache folders (the folders themselves stay).
     */
    public static void clean(Context context) {
        clearDir(context.getCacheDir());
        clearDir(context.getExternalCacheDir());
    }

    private static void clearDir(File dir) {
        // getExternalCacheDir gives null when external storage is unavailable, so that folder is
        // simply skipped.
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null for a folder that is missing or cannot be read.
        if (children != null) {
            for (File child : children) {
                FileDeleter.delete(child);
            }
        }
    }
}
