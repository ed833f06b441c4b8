/*
 * Receives an integer download percentage; WebAppManager forwards each value as
 * MSG_DOWNLOAD_PROGRESS.
 */
package com.jalvelio.webproject.util.webapp;

public interface DownloadProgressListener {
    void onProgress(int progress);
}
