/*
 * Handles the download manager's broadcast for one download id. When the download succeeded, it
 * converts the manager's row and loads the task saved as JSON under that id in the work directory.
 * It sets the task's done URI from the row's local_uri, calls each accepting listener in turn, and
 * then deletes the saved file. Nothing happens when the id extra is absent, no work directory is
 * set, the download did not succeed, or no task file exists.
 */
package com.evdetra.android.download.usesys;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evdetra.android.Logger;
import com.evdetra.android.cursor.CursorConverter;
import com.evdetra.android.download.usesys.task.DownloadTask;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.callback.Callback;
import com.evdetra.ztool.data.tree.node.DataNode;

import java.io.File;

/**
 * 处理各种下载完成等工作
 */
public class ZDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // -1 is the fallback when the intent carries no id, and it is then treated as no download.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Logger.log("receive..get..download:" + downloadId);

        if (downloadId == -1) {
            return;
        }
        // With no work directory there is nowhere to look for the task, so the broadcast is
        // dropped here; ensureWorkDir below would otherwise throw.
        if (DownloadConfig.instance.work_dir == null) {
            return;
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);

        // Filtering by a single id gives at most one row, so only the first is read; a download
        // that did not succeed is left alone, with its saved task file.
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
            final DataNode row = CursorConverter.convert(cursor);
            // 在这里进行查找Task
            DownloadConfig config = DownloadConfig.instance;
            // Runs once a task is found. Listeners see doneUri already set, and the file is
            // deleted only after all of them return, so a listener that throws leaves the file in
            // place.
            Callback<DownloadTask> callback = new Callback<DownloadTask>() {
                @Override
                public final void invoke(DownloadTask task) {
                    // 通知到各个Task监听器
                    // 此处直接查找要传递进去的信息 = row
                    task.doneUri = row.reader.get("local_uri").reader.asString();
                    for (DownloadListener2 l : DownloadConfig.instance.listeners) {
                        if (l.accepts(task)) {
                            l.onDownloaded(context, task);
                        }
                    }

                    // 传递完毕之后,清除缓存
                    DownloadConfig current = DownloadConfig.instance;
                    current.ensureWorkDir();
                    File cacheFile = new File(current.work_dir, DownloadConfig.fileNameFor(task.id));
                    if (cacheFile.exists()) {
                        Logger.log("isDel:" + cacheFile.delete());
                    }
                }
            };
            config.ensureWorkDir();
            File file = new File(config.work_dir, DownloadConfig.fileNameFor(downloadId));
            DownloadTask task;
            if (file.isFile()) {
                // Cache.get rebuilds the task from the file's UTF-8 JSON text; a null result skips
                // the callback.
                task = Cache.get(FileUtils.readString(file, "utf-8"), DownloadTask.class);
            } else {
                task = null;
            }
            if (task != null) {
                callback.invoke(task);
            }
        }
        cursor.close();

    }
}
