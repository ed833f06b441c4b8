/*
 * Holds one DownloadTask in a public field for callers to reach.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.DownloadTask;

/**
 * 用于持有事务(事务可以调取进度和停止事务)
 */
public final class PartHolder {
    public DownloadTask part;
}
