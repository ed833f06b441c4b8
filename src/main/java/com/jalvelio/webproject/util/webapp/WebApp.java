package com.jalvelio.webproject.util.webapp;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvelio.webproject.model.WebAppModel;
import com.jalvelio.webproject.util.StorageDirs;
import com.evdetra.android.Logger;
import com.evdetra.ztool.ProgressListener;
import com.evdetra.ztool.ZipUtil;
import com.evdetra.ztool.download.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * WebApp是一套压缩包的封装类
 */
public final class WebApp {
    String packageName;
    public long updateTime;

    /**
     * Version of the zip shipped in assets; stays -1 until WebAppManager sets it, and
     * copyFromAssets returns false while it is -1.
     */
    long localUpdateTime = -1;
    private WebAppManager manager;
    private Downloader downloader = new Downloader();

    public WebApp(WebAppManager manager) {
        this.manager = manager;
    }

    /**
     * Deletes every entry of the shared webAppsDir except the directory for currentVersion,
     * whatever package the entry belongs to; with version 42, only "demo-42" survives.
     */
    private void deleteOtherVersions(long currentVersion) {
        for (File file : StorageDirs.webAppsDir.listFiles()) {
            String remainDir = buildDirName(currentVersion);
            if (!remainDir.equals(file.getName())) {
                WebAppManager.deleteRecursively(file);
            }
        }
    }

    /**
     * Downloads the zip into its version directory and unpacks it there. Other versions are pruned
     * and the marker is written only after the unzip succeeds, so a failed unzip never leaves a
     * directory that looks complete. The result always carries this instance; the caller sets
     * updateTime.
     */
    public final LoadWebAppResult downloadAndUnzip(WebAppModel webAppModel, DownloadProgressListener onDownloadProgress) {

        LoadWebAppResult result = new LoadWebAppResult();
        result.webApp = this;

        String packName = packageName + "-" + webAppModel.getUpdateTime();
        File dir = new File(StorageDirs.webAppsDir, packName);
        if(!dir.isDirectory()) {
            dir.mkdirs();
        }

        File downloadFile = new File(dir, packName + ".zip");

        downloader.resume = true;
        boolean downOK = downloader.download(webAppModel.getDownloadUrl(), downloadFile, new ProgressListener(){
            @Override
            public void onProgress(long now, long total) {
                int progress = ProgressListener.Percent.of(now, total);

                // Only percentages accepted by the step filter with a step of 2 are logged and
                // forwarded; the caller's listener may be null.
                if (getStepFilter().accept(progress, 2)) {
                    Logger.log("download:---" + progress);
                    if (onDownloadProgress != null) {
                        onDownloadProgress.onProgress(progress);
                    }
                }
            }
        });

        if (!downOK) {
            result.loadStatus = LoadWebAppResult.WebAppLoadStatus.FAIL_DOWNLOAD;
        } else {
            boolean unzipOK = ZipUtil.unzip(downloadFile, dir.getPath());
            if (unzipOK) {
                // The directory kept is the one just unpacked, because packName and buildDirName
                // produce the same name for the same version.
                deleteOtherVersions(webAppModel.getUpdateTime());
                createCopyrightMarker(dir);
                result.loadStatus = LoadWebAppResult.WebAppLoadStatus.SUCCESS;
            } else {
                result.loadStatus = LoadWebAppResult.WebAppLoadStatus.FAIL_UNZIP;
            }
        }

        return result;
    }

    /**
     * Package "demo" and time 42 give "demo-42"; the bundled asset zip is named the same way.
     */
    public final String buildDirName(long time) {
        return packageName + "-" + time;
    }

    /**
     * Adopts the version parsed from the first directory in webAppsDir whose name starts with
     * packageName and holds the marker. When several match, list order decides which one wins.
     */
    public final boolean loadLocalVersion() {
        for (File file : StorageDirs.webAppsDir.listFiles()) {
            if (file.getName().startsWith(packageName)) {
                File copyrightFile = new File(file, "copyright");
                if (copyrightFile.exists()) {
                    WebApp newWebApp = manager.parseWebApp(file.getName(), false);
                    updateTime = newWebApp.updateTime;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean copyFromAssets(Context context) {
        if (localUpdateTime == -1) {
            return false;
        }
        AssetManager am = context.getAssets();

        try {

            // The asset is expected at apps/<packageName>-<localUpdateTime>.zip and is unpacked
            // into the directory of the same name.
            String readyLoadAsset = "apps/" + buildDirName(localUpdateTime) + ".zip";
            Logger.log("readyLoadAsset:" + readyLoadAsset);
            InputStream in = am.open(readyLoadAsset);

            File dir = new File(StorageDirs.webAppsDir, buildDirName(localUpdateTime));
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            boolean ok = ZipUtil.unzip(in, dir.getPath());
            in.close();
            if (ok) {
                createCopyrightMarker(dir);
            }
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the marker cannot be created, the error is only printed, and loadLocalVersion then skips
     * the directory.
     */
    private static void createCopyrightMarker(File dir) {
        File copyrightFile = new File(dir, "copyright");
        try {
            copyrightFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String getIndexUrl() {
        return "file://" + new File(new File(StorageDirs.webAppsDir, buildDirName(updateTime)), "index.html").getPath();
    }

    @Override
    public String toString() {
        return "WebApp{" +
                "packageName='" + packageName + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }
}
