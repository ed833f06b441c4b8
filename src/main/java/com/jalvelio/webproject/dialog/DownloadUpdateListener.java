package com.jalvelio.webproject.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.jalvelio.webproject.model.UpdateInfo;
import com.jalvelio.webproject.util.StorageDirs;
import com.evdetra.android.download.usesys.SysDownloader;
import com.evdetra.android.download.usesys.model.DownloadRecord;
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
        File dst = new File(StorageDirs.cacheDir,"apk_"+System.currentTimeMillis()+".apk");
        SysDownloader downloader = SysDownloader.instance;
        String downloadUrl = info.getDownloadUrl();
        Uri uri = Uri.fromFile(dst);
        downloader.checkInit();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadRecord record = new DownloadRecord();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDestinationUri(uri);
        record.localUri = uri.toString();
        record.url = downloadUrl;
        record.type = "apk";
        record.id = manager.enqueue(request);
        downloader.checkInit();
        // 保存下载记录
        File recordFile = new File(downloader.recordDir, SysDownloader.recordFileName(record.id));
        FileUtils.writeBytes(Cache.serialize(record).getBytes(), recordFile);
    }
}
