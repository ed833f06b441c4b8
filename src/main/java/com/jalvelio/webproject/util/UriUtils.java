package com.jalvelio.webproject.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class UriUtils {

    /**
     * From N on a file uri may not leave the app, so the manifest's FileProvider
     * (authority: package name + ".fileprovider") hands out a content uri instead.
     */
    public static Uri toUri(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
