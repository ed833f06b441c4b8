package com.evdetra.ztool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies input to output, telling the listeners after every block.
 */
public final class DownloadTask {

    /**
     * Either flag ends the copy after the current block, and transfer then returns false.
     */
    public volatile boolean stopped = false;
    public volatile boolean cancelled = false;

    public InputStream input;
    public OutputStream output;

    /**
     * -1 when unknown.
     */
    public long length;

    public ArrayList<ProgressListener> listeners = new ArrayList<>();

    private long done;

    public DownloadTask(InputStream input, OutputStream output) {
        this(null, input, output, -1);
    }

    public DownloadTask(ProgressListener listener, InputStream input, OutputStream output, long length) {
        addListener(listener);
        this.input = input;
        this.output = output;
        this.length = length;
    }

    public final void addListener(ProgressListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Copies until the end of input; start is the count already done, so progress goes on from
     * there. True when the copy ended normally.
     */
    public final boolean transfer(long start) {
        done = start;
        if (input == null || output == null) {
            return false;
        }
        byte[] buffer = new byte[8192];
        try {
            int n;
            while (!stopped && !cancelled && (n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                done += n;
                for (ProgressListener l : listeners) {
                    l.onProgress(done, length);
                }
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return !stopped && !cancelled;
    }

    /**
     * Reports the end of the copy to the listeners.
     */
    public final void finish() {
        for (ProgressListener l : listeners) {
            l.onProgress(done, length < 0 ? done : length);
        }
    }

    /**
     * Closes both streams.
     */
    public final void release() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
