package com.evdetra.android.config;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Gives the uri other apps may open a file through.
 */
public interface Settings {
    Uri fromFile(File file, Context context);
}
