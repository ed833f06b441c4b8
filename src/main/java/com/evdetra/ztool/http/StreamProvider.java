package com.evdetra.ztool.http;

import com.evdetra.ztool.ProgressListener;

import java.io.InputStream;

/**
 * The body of a stream POST (bodyType 12).
 */
public interface StreamProvider {

    InputStream openStream();

    ProgressListener getProgress();

    long getLength();
}
