package com.evdetra.ztool.http;

import com.evdetra.ztool.ProgressListener;

import java.io.InputStream;

/**
 * When openStream returns null only the header bytes are written.
 */
public interface UploadPart {
    public InputStream openStream();
    public String getHeaders();
    public ProgressListener getProgress();
    public long getLength();
}
