/*
 * Gets told of a finished download task; onDownloaded is called only when accepts returns true for
 * that task.
 */
package com.evdetra.android.download.usesys;

import android.content.Context;

import com.evdetra.android.download.usesys.task.DownloadTask;

public interface DownloadListener2 {

    public void onDownloaded(Context context, DownloadTask task);

    public boolean accepts(DownloadTask task);

}
