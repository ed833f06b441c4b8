package com.evdetra.android.download.usesys.task;

/**
 * The record of one system download, kept as JSON in DownloadConfig's work_dir under
 * DownloadConfig.fileNameFor(id).
 */
public final class DownloadTask {

    public long id;
    public String url;

    /**
     * The kind of file, e.g. "apk".
     */
    public String extension;

    /**
     * The file uri the download was asked to write.
     */
    public String localPath;

    /**
     * The local uri the system reports once the download is done.
     */
    public String doneUri;
}
