/*
 * Carries one update-server answer plus two client-side flags. The client sets shouldUpdate from
 * versionCode and downloadUrl, and carries fromMenu as given. The getters expose what the update
 * prompt reads, and toString logs the version, the decision and the url.
 */
package com.jalvelio.webproject.model;

/**
 * The update server's answer ({"versionCode", "updateMessage", "downloadUrl"}); shouldUpdate is
 * decided by UpdateChecker against the installed version.
 */
public final class UpdateInfo {
    public int versionCode;
    public String updateMessage;
    public String downloadUrl;
    /**
     * True only when the server's versionCode is above the installed one and downloadUrl is
     * non-empty.
     */
    public boolean shouldUpdate;
    public boolean fromMenu;

    public boolean isShouldUpdate() {
        return shouldUpdate;
    }

    public boolean isFromMenu() {
        return fromMenu;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "versionCode=" + versionCode +
                ", shouldUpdate=" + shouldUpdate +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
