/*
 * Starts a page download through the system DownloadManager. It also writes a JSON record of the
 * download into DownloadConfig's work folder, named from the download id, so the completion side
 * can look up the url, local path and extension.
 */
package com.jalvelio.webproject.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.evdetra.android.Logger;
import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.download.usesys.task.DownloadTask;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.FileUtils;

import java.io.File;

/**
 * Downloads started by the page: the system DownloadManager fetches the file into
 * StorageDirs.downloadDir, and the record lets ZDownReceiver hand the finished file to the listeners
 * (ApkInstaller opens an apk).
 */
public final class DownloadHelper {

    public static void download(Activity activity, String url) {
        // The name comes from the url alone; for example, a url ending in /app.apk gives app.apk.
        String fileName = URLUtil.guessFileName(url, null, null);
        // The millisecond prefix keeps repeated downloads of the same name apart, e.g.
        // 1700000000000_app.apk.
        File dst = new File(StorageDirs.downloadDir, System.currentTimeMillis() + "_" + fileName);
        Uri localUri = Uri.fromFile(dst);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(localUri);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadConfig config = DownloadConfig.instance;
        config.ensureWorkDir();
        DownloadTask record = new DownloadTask();
        record.url = url;
        record.localPath = localUri.toString();
        int dot = fileName.lastIndexOf('.');
        // The text after the last dot, lowercased: APP.APK gives apk, and a name without a dot
        // gives an empty string.
        record.extension = dot >= 0 ? fileName.substring(dot + 1).toLowerCase() : "";
        // enqueue supplies the id that both the record and its file name depend on, so it has to
        // run before the write.
        record.id = manager.enqueue(request);
        FileUtils.writeBytes(Cache.toJson(record).getBytes(), new File(config.work_dir, DownloadConfig.fileNameFor(record.id)));
        Logger.log("download:" + url + ",id:" + record.id);
    }
}
