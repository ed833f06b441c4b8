/*
 * Singleton that prepares the web resources described by the bundled main.json and keeps them in
 * step with the server. load reads main.json once and makes sure a local copy exists, by finding
 * index.html or unpacking the matching asset zip. It then calls WebNodeSync.syncNode with the URLs
 * from main.json and the directory from fileInPhone. Progress is posted to TaskRunner's handler as
 * MSG_DOWNLOAD_PROGRESS, and the final WebNodeResult is sent as MSG_ON_LOAD_DONE.
 */
package com.jalvelio.webproject.util.webapp.node;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvelio.webproject.model.WebNodeApp;
import com.just.agentweb.AgentWebConfig;
import com.evdetra.android.Logger;
import com.evdetra.android.task.Task;
import com.evdetra.android.task.TaskCallback;
import com.evdetra.android.task.TaskRunner;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.DownloadTask;
import com.evdetra.ztool.ProgressListener;
import com.evdetra.ztool.ZipUtil;
import com.evdetra.android.message.ClassMessageCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 加载WebApp的辅助类
 */
public final class WebNodeLoader {
    public ClassMessageCenter eventBus = new ClassMessageCenter();

    public static WebNodeLoader instance = new WebNodeLoader();

    /**
     * Parsed main.json; stays null after a failed read, so the next call tries again.
     */
    private WebNodeApp cachedApp;

    /**
     * A plain file named index.html in the app's local directory is taken to mean a copy is
     * already unpacked.
     */
    public static boolean hasIndexHtml(WebNodeApp app) {
        File dir = app.fileInPhone();
        File index = new File(dir, "index.html");
        return index.isFile();
    }

    /**
     * Unpacks the matching asset zip into fileInPhone(), creating that directory if needed.
     * Returns false when no asset matches, the unzip reports failure, or an IOException occurs.
     */
    public static boolean copyFromAssets(WebNodeApp app, Context context) {
        String pathInAssets = findAssetPack(app, context);
        if(pathInAssets == null){
            return false;
        }

        AssetManager am = context.getAssets();
        String destAssets = "apps/" + pathInAssets;
        try {
            InputStream in = am.open(destAssets);
            File dir = app.fileInPhone();

            if(!dir.isDirectory()){
                dir.mkdirs();
            }

            boolean unzipRet = ZipUtil.unzip(in, dir.getPath());
            in.close();

            return unzipRet;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 在asset的apps目录中寻找以包名开头的资源包
     */
    private static String findAssetPack(WebNodeApp app, Context context) {
        // Case-insensitive prefix match in list order, so package "Demo" matches "demo-3.zip".
        // Only the bare name is returned, and copyFromAssets adds "apps/".
        AssetManager am = context.getAssets();
        try {
            String[] fileList = am.list("apps");
            for (String fileName : fileList) {
                if(fileName.toLowerCase().startsWith(app.getPackageName().toLowerCase())){
                    return fileName;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean loading = false;

    /**
     * synchronized, so concurrent callers share a single read of main.json.
     */
    public final synchronized WebNodeApp loadMainJson(Context context) {
        if(cachedApp == null){
            AssetManager am = context.getAssets();
            try {
                InputStream in = am.open("main.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DownloadTask task = new DownloadTask(in, out);
                task.transfer(0L);
                byte[] bytes = out.toByteArray();
                task.release();

                // Decoded with the platform default charset.
                String mainJson = new String(bytes);
                cachedApp = Cache.get(mainJson, WebNodeApp.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cachedApp;
    }

    /**
     * While loading is set, calls return at once; onComplete clears the flag.
     */
    public final void load(final Context context) {
        if(loading) {
            Logger.log("WebNodePacksIsLoading...");
            return;
        }
        loading = true;

        TaskRunner.instance.execute(new Task(){
            @Override
            public void doInBackground(HashMap<String, Object> h) {
                WebNodeResult result = new WebNodeResult();
                WebNodeApp webNodeApp = loadMainJson(context);

                if(webNodeApp != null){
                    result.webNodeApp = webNodeApp;
                    // Short-circuit: the asset zip is unpacked only when index.html is missing, so
                    // a synced local copy is not overwritten by the bundled one.
                    if (hasIndexHtml(webNodeApp) || copyFromAssets(webNodeApp, context)) {
                        WebNodeSync.SyncParams params = new WebNodeSync.SyncParams();
                        params.lockUrl = webNodeApp.getLockUrl();
                        params.nodeJsonUrl = webNodeApp.getNodeJsonUrl();
                        params.baseResUrl = webNodeApp.getBaseResUrl();
                        params.localDir = webNodeApp.fileInPhone().getPath();
                        int code = WebNodeSync.instance.syncNode(params, new ProgressListener() {
                            private void reportProgress(int percent) {
                                eventBus.send("MSG_DOWNLOAD_PROGRESS", percent, false);
                            }
                            @Override
                            public void onProgress(long done, long total) {
                                int percent = ProgressListener.Percent.of(done, total);
                                // Only percentages accepted by the step filter with a step of 1
                                // are posted; posting to TaskRunner's handler moves eventBus.send
                                // off the sync thread.
                                if(getStepFilter().accept(percent, 1)) {
                                    TaskRunner.instance.handler.post(() -> reportProgress(percent));
                                }
                            }
                        }, new WebNodeSync.SyncListener() {
                            // Called before files are replaced, so AgentWeb's disk cache no longer
                            // holds the old copies.
                            @Override
                            public void onSyncFile() {
                                //删除网页中缓存的文件
                                AgentWebConfig.clearDiskCache(context);
                            }
                        });

                        // A failed sync still leaves the local copy usable, so download, lock and
                        // missing-node failures map to SUCCESS_ASSET; any other code leaves
                        // result.result null.
                        switch (code) {
                            case WebNodeSync.SyncResult.RESULT_OK:
                                result.result = WebNodeResult.WebNodeLoadStatus.SUCCESS_HTTP;
                                break;
                            case WebNodeSync.SyncResult.RESULT_DOWNLOAD_FAILED:
                            case WebNodeSync.SyncResult.RESULT_LOCK_FAILED:
                            case WebNodeSync.SyncResult.RESULT_NO_NODE_FILE:
                                result.result = WebNodeResult.WebNodeLoadStatus.SUCCESS_ASSET;
                                break;
                        }
                        setResult(result);
                        return;
                    }
                }

                // Reached when main.json is missing or unreadable, or when no local copy exists
                // and the asset unpack failed.
                result.result = WebNodeResult.WebNodeLoadStatus.FAIL_KNOWN;
                setResult(result);
            }
        }, new TaskCallback(){
            @Override
            public void onComplete(HashMap<String, Object> h) {
                loading = false;
                WebNodeResult result = (WebNodeResult) getResult();
                // A null result is not broadcast.
                if(result != null){
                    eventBus.send("MSG_ON_LOAD_DONE", result, false);
                }
            }
        });
    }
}
