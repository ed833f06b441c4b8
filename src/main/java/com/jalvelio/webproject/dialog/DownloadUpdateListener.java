/*
 * Starts an update download when the dialog button is pressed. The APK goes through the system
 * DownloadManager into the app's temp directory. A JSON record of the task, holding its URL, local
 * path and extension, is then written to the downloader's work directory under a name derived from
 * the download id. The steps must run in this order, since the record file can only be named after
 * enqueue returns the id.
 */
package com.jalvelio.webproject.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.jalvelio.webproject.model.UpdateInfo;
import com.jalvelio.webproject.util.StorageDirs;
import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.download.usesys.task.DownloadTask;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.FileUtils;

import java.io.File;

public final class DownloadUpdateListener implements DialogInterface.OnClickListener {

    final Context context;
    final UpdateInfo info;

    public DownloadUpdateListener(Context context, UpdateInfo info){
        this.context = context;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Naming the file after the current time in milliseconds keeps downloads started at
        // different moments from overwriting each other, giving names such as apk_ followed by
        // that millisecond count and .apk.
        File dst = new File(StorageDirs.tempDir,"apk_"+System.currentTimeMillis()+".apk");
        DownloadConfig downloader = DownloadConfig.instance;
        String downloadUrl = info.getDownloadUrl();
        Uri uri = Uri.fromFile(dst);
        downloader.ensureWorkDir();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadTask record = new DownloadTask();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDestinationUri(uri);
        record.localPath = uri.toString();
        record.url = downloadUrl;
        record.extension = "apk";
        // enqueue returns the id that DownloadManager assigns to this request, and the record file
        // name below is built from it.
        record.id = manager.enqueue(request);
        downloader.ensureWorkDir();
        // 保存下载记录
        File recordFile = new File(downloader.work_dir, DownloadConfig.fileNameFor(record.id));
        FileUtils.writeBytes(Cache.toJson(record).getBytes(), recordFile);
    }
}
