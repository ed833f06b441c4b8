package com.evdetra.ztool.file.tree;

import com.evdetra.ztool.file.tree.model.FileTreeNode;

public interface NodeDiffListener {

    final class DiffType {
        public static final int NEW_FILE = 1;
        public static final int CHANGED_FILE = 2;
        public static final int NEW_DIR = 3;
        public static final int DELETED_FILE = 4;
        public static final int DELETED_DIR = 5;
    }

    /**
     * For a new entry both nodes are the remote one; for a deleted entry both are the local one.
     */
    void onDiff(int diffType, FileTreeNode remoteNode, FileTreeNode localNode);
}
