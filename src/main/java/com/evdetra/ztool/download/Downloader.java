/*
 * Downloads a URL into a local file through HttpRequest, and can resume a partial file with a
 * Range header. The response status picks the path. A 206 appends to the existing file unless the
 * server copy is newer. A 416 checks whether the local file is already complete. Any other status
 * rewrites the file from the start. The chosen stream is then copied by DownloadTask, which
 * reports progress to the listener.
 */
package com.evdetra.ztool.download;

import com.evdetra.ztool.DownloadTask;
import com.evdetra.ztool.ProgressListener;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.ParamFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载工具(单例)
 */
public final class Downloader {
    /**
     *默认实例
     */
    public static Downloader instance = new Downloader();
    
    /**
     *是否开启断点续传
     */
    public boolean resume = false;

    /**
     * A missing Last-Modified header reads as 0, which never counts as newer.
     */
    private static boolean isRemoteNewer(long lastModified, File localFile){
        return lastModified > localFile.lastModified();
    }

    /**
     * 下载文件并返回是否成功
     * @param url    下载地址
     * @param dest   下载目的地(文件)
     * @param listener 回调
     */
    public final boolean download(String url, File dest, ProgressListener listener) {
        HttpRequest request = new HttpRequest(url);
        InputStream in = null;
        boolean append = false;
        long resumeFrom = 0L;
        long totalLength = 0L;
        FileOutputStream out = null;
        if (resume && dest.isFile()) {
            resumeFrom = dest.length();
            request.addHeaders(ParamFactory.newParam("Range", "bytes=" + resumeFrom + "-"));
        }
        in = request.openStream();
        totalLength = request.contentLength;
        long lastMod = request.connection.getLastModified();
        int statusCode = request.responseCode;
        if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
            append = true;
            // A 206 body holds only the missing part, so the full size adds the local bytes: 600
            // local plus 400 remaining gives 1000.
            totalLength += resumeFrom;
            // A newer server file makes the local part stale, so the download restarts from byte 0
            // and overwrites it.
            if (isRemoteNewer(lastMod, dest)) {
                request.close();
                request = new HttpRequest(url);
                in = request.openStream();
                totalLength = request.contentLength;
                append = false;
                resumeFrom = 0L;
            }
        } else {
            // A 416 means the server rejected the requested range, as happens when the local file
            // already covers the whole remote file.
            if (statusCode == 416) {
                request.close();
                in = null;
                request = new HttpRequest(url);
                request.requestMode=3;
                request.openStream();
                lastMod = request.connection.getLastModified();
                request.close();
                if (isRemoteNewer(lastMod, dest)) {
                    request = new HttpRequest(url);
                    in = request.openStream();
                    totalLength = request.contentLength;
                } else {
                    request = new HttpRequest(url);
                    request.requestMode=3;
                    String str = request.asString("UTF-8");
                    if (str != null) {
                        String len = request.connection.getHeaderField("Content-Length");
                        // Equal Content-Length and local length count as a finished download. A
                        // missing header gives null and fails the match, which leaves in null so
                        // the method returns false.
                        if (("" + dest.length()).equals(len)) {
                            request.close();
                            return true;
                        }
                    }
                }
            }
            // Outside a 206, output always starts over: a 200 from a server that ignored Range
            // truncates and rewrites the file.
            append = false;
            resumeFrom = 0L;
        }
        if (in != null) {
            try {
                out = new FileOutputStream(dest, append);
                DownloadTask task = new DownloadTask(listener, in, out, totalLength);
                boolean result = task.transfer(resumeFrom);
                task.release();
                out.close();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                request.close();
                return false;
            }
        }
        return false;
    }
}
