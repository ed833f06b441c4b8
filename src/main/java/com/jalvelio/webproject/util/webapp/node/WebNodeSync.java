/*
 * Brings a local resource directory in line with a server-side file tree. syncNode requires the
 * lock URL to answer "ok", parses the remote node.json into a FileTreeNode and builds the matching
 * tree from disk. FileTreeUtil.compare then runs twice: first to total the bytes of new and
 * changed files and detect any difference, then to apply each difference by downloading, creating
 * or deleting. syncNode is synchronized, so two syncs on the same instance never overlap.
 */
package com.jalvelio.webproject.util.webapp.node;

import com.jalvelio.webproject.util.tool.FileDeleter;
import com.evdetra.android.Logger;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.ProgressListener;
import com.evdetra.ztool.download.Downloader;
import com.evdetra.ztool.file.tree.FileTreeUtil;
import com.evdetra.ztool.file.tree.NodeDiffListener;
import com.evdetra.ztool.file.tree.model.FileTreeNode;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.ref.BooleanRef;
import com.evdetra.ztool.ref.LongRef;

import java.io.File;
import java.io.IOException;

/**
 * 用来同步本地web资源文件夹，使用node.json进行记录
 */
public final class WebNodeSync {

    public static final class SyncResult {
        public static final int RESULT_OK = 1;
        public static final int RESULT_DOWNLOAD_FAILED = 2;
        public static final int RESULT_LOCK_FAILED = 3;
        public static final int RESULT_NO_NODE_FILE = 4;
        private static final int[] VALUES = new int[]{RESULT_OK,RESULT_DOWNLOAD_FAILED,RESULT_LOCK_FAILED,RESULT_NO_NODE_FILE};

        /**
         * Returns a copy so callers cannot change VALUES.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    public interface SyncListener {
        void onSyncFile();
    }

    public static final class SyncParams {
        public String localDir;
        public String lockUrl;
        public String nodeJsonUrl;
        public String baseResUrl;
    }

    public static WebNodeSync instance = new WebNodeSync();

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
     * the base, so "/data/res2" is not taken as inside "/data/res". A null base means the current
     * directory, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = (base == null ? new File("") : base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public final synchronized int syncNode(final SyncParams params, final ProgressListener onDownloadFile, SyncListener syncListener) {
        final HttpRequest httpRequest = new HttpRequest(params.lockUrl);
        // Any reply other than exactly "ok", including none, stops the sync before anything on
        // disk changes.
        if(!"ok".equals(httpRequest.asString("UTF-8"))) {
            return SyncResult.RESULT_LOCK_FAILED;
        }
        final HttpRequest nodeJsonRequest = new HttpRequest(params.nodeJsonUrl);

        String nodeJsonStr = nodeJsonRequest.asString("UTF-8");
        if(nodeJsonStr == null) {
            return SyncResult.RESULT_NO_NODE_FILE;
        }
        //加载远程的结点
        final FileTreeNode httpNode = Cache.get(nodeJsonStr, FileTreeNode.class);
        if(httpNode == null){
            return SyncResult.RESULT_NO_NODE_FILE;
        }
        final File dir = new File(params.localDir);
        // Node paths are resolved against the parent of localDir, not against localDir itself.
        final File resDir = dir.getParentFile();
        FileTreeUtil fileTreeUtil = FileTreeUtil.instance;
        //生成本地的结点
        FileTreeNode localNode = new FileTreeNode();
        fileTreeUtil.buildTree(dir, localNode, true);
        //分别记录了需要下载的总字节数和已下载的字节数
        final LongRef localBytes = new LongRef();
        final LongRef downloadedBytes = new LongRef();
        //判断http的结点和本地的结点有什么区别
        boolean isSame = fileTreeUtil.compare(httpNode, localNode, new NodeDiffListener() {
            @Override
            public void onDiff(int syncType, FileTreeNode httpSubNode, FileTreeNode localSubNode) {
                switch (syncType) {
                    case NodeDiffListener.DiffType.NEW_FILE:
                    case NodeDiffListener.DiffType.CHANGED_FILE:
                        // The first pass only measures: every new or changed file adds its remote
                        // length to the total used for progress.
                        localBytes.value += httpSubNode.getLength();
                        break;
                }
            }
        });
        Logger.log("localNode.isSame:" + isSame);

        if(isSame) {
            return SyncResult.RESULT_OK;
        }

        // The listener is called before the first file changes.
        if(syncListener != null) {syncListener.onSyncFile();}

        //如果不一样，就下载资源
        final BooleanRef downloadOK = new BooleanRef();
        downloadOK.value = true;
        fileTreeUtil.compare(httpNode, localNode, new NodeDiffListener() {
            public void onDiff(int syncType, FileTreeNode httpSubNode, FileTreeNode localSubNode) {
                // A node path resolving outside resDir, such as one containing "../..", is skipped
                // and marks the sync failed; the other differences are still applied.
                File file = new File(resDir, localSubNode.getPath());
                if (!isInsideDir(resDir, file)) {
                    downloadOK.value = false;
                    return;
                }
                switch (syncType) {
                    case NodeDiffListener.DiffType.NEW_FILE:
                    // The URL is plain concatenation, so baseResUrl must end where node paths
                    // begin, with a "/" when the paths have none.
                    case NodeDiffListener.DiffType.CHANGED_FILE:
                        //下载到文件夹中
                        if(file.exists()) {
                            // Any existing file is removed before the download writes to that
                            // path.
                            file.delete();
                        }
                        //注意下载url是根据相对路径拼接而成
                        if (Downloader.instance.download(params.baseResUrl + httpSubNode.getPath(), file, null)) {
                            //下载成功
                            downloadedBytes.value += file.length();
                            // Adds the length actually on disk: after files of 400 and 200 bytes
                            // out of a 1200-byte total, onProgress receives (600, 1200).
                            if (onDownloadFile != null) {
                                onDownloadFile.onProgress(downloadedBytes.value, localBytes.value);
                            }
                        } else {
                            downloadOK.value = false;
                        }
                        break;
                    case NodeDiffListener.DiffType.NEW_DIR:
                        file.mkdirs();
                        break;
                    case NodeDiffListener.DiffType.DELETED_FILE:
                        file.delete();
                        break;
                    case NodeDiffListener.DiffType.DELETED_DIR:
                        FileDeleter.delete(file);
                        break;
                }
            }
        });
        // One failed file makes the whole result RESULT_DOWNLOAD_FAILED, even though the other
        // changes were applied.
        if(downloadOK.value) {
            return SyncResult.RESULT_OK;
        }else {
            return SyncResult.RESULT_DOWNLOAD_FAILED;
        }
    }
}
