package com.evdetra.ztool.http;

import com.evdetra.ztool.ProgressListener;

import java.io.InputStream;

/**
 * When openStream returns null only the field name bytes are written.
 */
public interface UploadPart {
    public InputStream openStream();
    public String getFieldName();
    public ProgressListener getProgress();
    public long getLength();
}
