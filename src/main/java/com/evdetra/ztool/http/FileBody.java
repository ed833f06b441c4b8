/*
 * Supplies one file as a multipart part: the stream, the part headers and the length all come from
 * the file itself.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A file as the multipart part "file".
 */
public final class FileBody implements UploadPart {

    private final File file;

    public FileBody(File file) {
        this.file = file;
    }

    @Override
    public InputStream openStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the file cannot be opened.
        return null;
    }

    @Override
    public String getHeaders() {
        // The headers end with a blank line, which separates them from the file bytes.
        return "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
    }

    @Override
    public ProgressListener getProgress() {
        return null;
    }

    @Override
    public long getLength() {
        return file.length();
    }
}
