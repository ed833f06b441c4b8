/*
 * Describes the node-synced web app read from JSON and maps it onto local files. fileInPhone joins
 * StorageDirs.webAppsDir with packageName, and launchUrl points at index.html inside that folder.
 */
package com.jalvelio.webproject.model;

import com.jalvelio.webproject.util.StorageDirs;

import java.io.File;

/**
 * The node-synced web app named by assets/main.json:
 * {"packageName", "lockUrl", "nodeJsonUrl", "baseResUrl"}. Its files live in
 * StorageDirs.webAppsDir/packageName.
 */
public final class WebNodeApp {
    private String packageName;
    private String lockUrl;
    private String nodeJsonUrl;
    private String baseResUrl;

    public String getPackageName() {
        return packageName;
    }

    public String getLockUrl() {
        return lockUrl;
    }

    public String getNodeJsonUrl() {
        return nodeJsonUrl;
    }

    public String getBaseResUrl() {
        return baseResUrl;
    }

    /**
     * Needs StorageDirs.webAppsDir to be set before the call; nothing here checks that the folder
     * exists.
     */
    public File fileInPhone() {
        return new File(StorageDirs.webAppsDir, packageName);
    }

    public String launchUrl() {
        return "file://" + new File(fileInPhone(), "index.html").getPath();
    }

    @Override
    public String toString() {
        return "WebNodeApp{" +
                "packageName='" + packageName + '\'' +
                ", nodeJsonUrl='" + nodeJsonUrl + '\'' +
                '}';
    }
}
