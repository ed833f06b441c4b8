/*
 * Holds the process-wide download state: the work directory for saved task files, a Settings
 * object, and the listeners told when a download finishes.
 */
package com.evdetra.android.download.usesys;

import com.evdetra.android.config.Settings;
import com.evdetra.android.download.usesys.exception.WorkDirMissingException;

import java.io.File;
import java.util.ArrayList;

public final class DownloadConfig {

    public static DownloadConfig instance = new DownloadConfig();
    public File work_dir;
    public Settings settings;
    /**
     * 多个定义自己的
     */
    public ArrayList<DownloadListener2> listeners = new ArrayList<>();


    private DownloadConfig() {
    }


    /**
     * 缓存在work_dir下的，前缀
     */
    public static String fileNameFor(long downloadId) {
        // For id 42 this gives zd-42.json, the task file that ZDownReceiver reads and then
        // deletes.
        return "zd-" + downloadId + ".json";
    }


    /**
     * 前置保障
     * 放在一些实际调用之前
     */
    public final void ensureWorkDir() {
        if (work_dir == null) {
            throw new WorkDirMissingException();
        }
    }
}
