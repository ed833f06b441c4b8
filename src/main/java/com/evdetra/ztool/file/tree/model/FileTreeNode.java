package com.evdetra.ztool.file.tree.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One file or folder of a tree (the node.json model); path is relative to the parent of the
 * tree's root, with "/" between names.
 */
public final class FileTreeNode {

    private String path;
    private long length;
    private String md5;
    private boolean directory;
    private List<FileTreeNode> children = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public List<FileTreeNode> getChildren() {
        return children == null ? new ArrayList<FileTreeNode>() : children;
    }
}
