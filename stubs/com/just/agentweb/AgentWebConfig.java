// Stand-in for AgentWeb's AgentWebConfig (not served): clears the WebView's disk cache.
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public class AgentWebConfig {

    // Deletes the folders the WebView keeps its HTTP cache in; safe off the main thread.
    public static void clearDiskCache(Context context) {
        File cacheDir = context.getCacheDir();
        deleteContents(new File(cacheDir, "WebView"));
        deleteContents(new File(cacheDir, "org.chromium.android_webview"));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
