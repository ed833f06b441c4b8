/*
 * Plain data for the pack list entry: updateTime and downloadUrl are filled from JSON and only
 * read through the getters. toString prints both for logs.
 */
package com.jalvelio.webproject.model;

/**
 * The pack list's entry for the web app: {"updateTime": 1700000000000, "downloadUrl": "..."}.
 */
public final class WebAppModel {
    private long updateTime;
    private String downloadUrl;

    public long getUpdateTime() {
        return updateTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "WebAppModel{" +
                "updateTime=" + updateTime +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
