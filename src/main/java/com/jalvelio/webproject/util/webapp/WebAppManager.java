/*
 * Singleton that picks which version of the single bundled web app to show and reports the outcome
 * on eventBus. load runs on TaskRunner: it parses the asset zip name and fetches the server's pack
 * list. It then opens a complete local copy of the server version, downloads a newer server
 * version, or falls back to any complete local directory or to the asset zip. Percentages go out
 * as MSG_DOWNLOAD_PROGRESS and the final LoadWebAppResult as MSG_ON_LOAD_DONE; while the loading
 * flag is set, further calls to load return at once.
 */
package com.jalvelio.webproject.util.webapp;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvelio.webproject.model.WebAppModel;
import com.jalvelio.webproject.util.StorageDirs;
import com.jalvelio.webproject.util.api.PackListApiHolder;
import com.evdetra.android.Logger;
import com.evdetra.android.task.Task;
import com.evdetra.android.task.TaskCallback;
import com.evdetra.android.task.TaskRunner;
import com.evdetra.ztool.Cache;
import com.evdetra.android.message.ClassMessageCenter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

// web应用就是一个压缩包，压缩包应当包含两部分信息：包名、版本

//WebAppManager单例类，如有新的版本，会自动加载
public final class WebAppManager {
    public static final class LoadState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_LOADING = 2;

        private static final int[] VALUES = new int[]{STATE_IDLE,STATE_LOADING};
    }

    public static WebAppManager instance = new WebAppManager();
    public ClassMessageCenter eventBus = new ClassMessageCenter();

    private int loadState = LoadState.STATE_IDLE;

    private WebAppManager() {
    }

    /**
     * Deletes depth-first, children before parent, because File.delete fails on a non-empty
     * directory. The first child that cannot be removed stops the walk and returns false, leaving
     * the remaining entries in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Removes every entry under webAppsDir and ignores per-entry failures.
     */
    public static void clearAll() {
        File[] files = StorageDirs.webAppsDir.listFiles();
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * Requires exactly one entry in the assets "apps" folder. Its name is cut at the last dot, so
     * "demo-42.zip" becomes "demo-42", which is then parsed as an asset version so localUpdateTime
     * is set. Zero or several entries, a name without a dot, or an IOException all give null.
     */
    public final WebApp findAssetWebApp(Context context) {
        AssetManager am = context.getAssets();
        try {
            String[] fileList = am.list("apps");
            if (fileList.length == 1) {
                String fileName = fileList[0];
                int pos = fileName.lastIndexOf(".");
                if (pos != -1) {
                    fileName = fileName.substring(0, pos);
                    return parseWebApp(fileName, true);
                }
            } else {
                Logger.log("web app not only one!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Needs exactly two "-" separated parts, the second numeric. "demo-42" gives package "demo"
     * and version 42. "my-app-42" has three parts and "demo-x" throws a caught
     * NumberFormatException; both give null.
     */
    final WebApp parseWebApp(String dir, boolean fromAssets) {
        String[] parts = dir.split("-");
        Logger.log("spilt:" + Arrays.toString(parts));
        if (parts.length == 2) {
            WebApp webApp = new WebApp(this);
            webApp.packageName = parts[0];
            try {
                long updateTime = Long.valueOf(parts[1]);

                webApp.updateTime = updateTime;
                // Only asset names set localUpdateTime; directory names parsed by loadLocalVersion
                // leave it untouched.
                if (fromAssets) {
                    webApp.localUpdateTime = updateTime;
                }
                return webApp;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().logException(e);
            }
        }
        return null;
    }

    volatile boolean loading = false;

    public final void load(Context context) {
        if(loading) {
            Logger.log("加载模块正在加载，return");
            return;
        }
        loading = true;
        TaskRunner.instance.execute(new Task(){
            // Prefers a complete local directory, which also replaces updateTime with that
            // directory's version, and otherwise unpacks the asset zip. The Boolean stored through
            // setResult is then replaced by a LoadWebAppResult, and any failure is reported as
            // FAIL_UNZIP.
            private void loadApp(WebApp webApp) {
                if(webApp.loadLocalVersion()){
                    Logger.log("找到本地版本，加载");
                    setResult(true);
                }else{
                    setResult(webApp.copyFromAssets(context));
                    Logger.log("从asset文件中复制文件，加载");
                }
                LoadWebAppResult result = new LoadWebAppResult();
                result.webApp = webApp;
                result.loadStatus = (Boolean) getResult() ? LoadWebAppResult.WebAppLoadStatus.SUCCESS : LoadWebAppResult.WebAppLoadStatus.FAIL_UNZIP;
                setResult(result);
            }
            @Override
            public void doInBackground(HashMap<String, Object> h) {
                loading = true;
                WebApp webApp = findAssetWebApp(context);
                if (webApp == null) {
                    LoadWebAppResult result = new LoadWebAppResult();
                    result.webApp = null;
                    result.loadStatus = LoadWebAppResult.WebAppLoadStatus.FAIL_NOT_FOUND_WEB_APP;
                    setResult(result);
                    return;
                }
                Logger.log("webApp:" + webApp);
                String json = PackListApiHolder.instance.fetchJson();
                // updateTime still holds the asset version here, so it is saved before updateTime
                // may move to the server version.
                webApp.localUpdateTime = webApp.updateTime;
                if (json != null) {
                    WebAppModel webAppModel = Cache.get(json, WebAppModel.class);
                    if (webAppModel != null) {
                        Logger.log("getHttpModel:" + webAppModel);
                        long nowTime = webAppModel.getUpdateTime();
                        File dir = new File(StorageDirs.webAppsDir, webApp.buildDirName(nowTime));
                        File copyrightFile = new File(dir, "copyright");
                        if(dir.isDirectory() && copyrightFile.exists()){
                            webApp.updateTime = webAppModel.getUpdateTime();
                            loadApp(webApp);
                            Logger.log("本地存在服务器最新版本，直接加载...");
                            return;
                        }
                        // Downloads only when the server version is newer than the asset version;
                        // an equal or older server version loads what is already local or bundled.
                        if (webApp.localUpdateTime < webAppModel.getUpdateTime()) {
                            LoadWebAppResult result = webApp.downloadAndUnzip(webAppModel, new DownloadProgressListener() {
                                @Override
                                public void onProgress(int progress) {
                                    // Each percentage goes through TaskRunner.post, so the event
                                    // is sent from that callback rather than inline in the
                                    // download loop.
                                    TaskRunner.instance.post(new TaskCallback() {
                                        @Override
                                        public void onComplete(HashMap<String, Object> h) {
                                            eventBus.send("MSG_DOWNLOAD_PROGRESS", progress, false);
                                        }
                                    });
                                }
                            });
                            // Set even when the download or unzip failed, so listeners must check
                            // loadStatus before calling getIndexUrl.
                            result.webApp.updateTime = webAppModel.getUpdateTime();
                            setResult(result);
                            Logger.log("asset时间小于服务器时间，下载资源...并加载");
                        } else {
                            loadApp(webApp);
                            Logger.log("asset时间等于服务器时间，加载Asset");
                        }
                    }else{
                        // An unparseable pack list falls back to the local or asset copy, as does
                        // a missing response below.
                        loadApp(webApp);
                    }
                } else {
                    loadApp(webApp);
                }
            }
        }, new TaskCallback() {
            @Override
            public void onComplete(HashMap<String, Object> h) {
                // loading is cleared before broadcasting, so a MSG_ON_LOAD_DONE handler can start
                // a new load.
                loading = false;
                LoadWebAppResult result = (LoadWebAppResult) getResult();
                eventBus.send("MSG_ON_LOAD_DONE", result, false);
            }
        });
    }

}
