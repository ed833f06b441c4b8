/*
 * Builds a FileTreeNode tree from the file system and compares two such trees by walking their
 * children matched by last path name, reporting each difference to a NodeDiffListener. buildTree
 * records paths, kinds, lengths and md5s; compare then recurses only into folders that exist on
 * both sides or that are new on the remote side.
 */
package com.evdetra.ztool.file.tree;

import com.evdetra.ztool.Md5Utils;
import com.evdetra.ztool.file.tree.model.FileTreeNode;

import java.io.File;
import java.util.HashMap;

public final class FileTreeUtil {

    public static FileTreeUtil instance = new FileTreeUtil();

    /**
     * Fills node from dir: its path is dir's name; files get their length and md5.
     */
    public final void buildTree(File dir, FileTreeNode node, boolean recursive) {
        fill(dir, dir.getName(), node, recursive);
    }

    private void fill(File file, String path, FileTreeNode node, boolean recursive) {
        node.setPath(path);
        node.setDirectory(file.isDirectory());
        if (!file.isDirectory()) {
            node.setLength(file.length());
            node.setMd5(Md5Utils.fileMd5(file));
            return;
        }
        // listFiles is null when the folder cannot be listed; then, as in a non-recursive build,
        // the node keeps no children.
        File[] files = file.listFiles();
        if (!recursive || files == null) {
            return;
        }
        for (File f : files) {
            FileTreeNode child = new FileTreeNode();
            // Child paths extend the parent's, e.g. root res with the file a/b.txt gives
            // res/a/b.txt.
            fill(f, path + "/" + f.getName(), child, true);
            node.getChildren().add(child);
        }
    }

    /**
     * Reports every difference of local against remote below the two roots; true when there is
     * none.
     */
    public final boolean compare(FileTreeNode remote, FileTreeNode local, NodeDiffListener listener) {
        boolean same = true;
        HashMap<String, FileTreeNode> locals = new HashMap<>();
        for (FileTreeNode l : local.getChildren()) {
            // Keyed by last name only, so a later local child with the same name replaces an
            // earlier one; the entries still left after the remote loop are the deleted ones.
            locals.put(name(l), l);
        }
        for (FileTreeNode r : remote.getChildren()) {
            FileTreeNode l = locals.remove(name(r));
            if (r.isDirectory()) {
                if (l == null || !l.isDirectory()) {
                    if (l != null) {
                        listener.onDiff(NodeDiffListener.DiffType.DELETED_FILE, l, l);
                    }
                    listener.onDiff(NodeDiffListener.DiffType.NEW_DIR, r, r);
                    // Comparing against an empty node reports every descendant of the new folder
                    // as new.
                    FileTreeNode empty = new FileTreeNode();
                    empty.setPath(r.getPath());
                    compare(r, empty, listener);
                    same = false;
                } else if (!compare(r, l, listener)) {
                    same = false;
                }
            } else if (l == null) {
                listener.onDiff(NodeDiffListener.DiffType.NEW_FILE, r, r);
                same = false;
            } else if (l.isDirectory()) {
                listener.onDiff(NodeDiffListener.DiffType.DELETED_DIR, l, l);
                listener.onDiff(NodeDiffListener.DiffType.NEW_FILE, r, r);
                same = false;
            } else if (r.getLength() != l.getLength() || r.getMd5() == null || !r.getMd5().equals(l.getMd5())) {
                listener.onDiff(NodeDiffListener.DiffType.CHANGED_FILE, r, l);
                same = false;
            }
        }
        for (FileTreeNode l : locals.values()) {
            listener.onDiff(l.isDirectory() ? NodeDiffListener.DiffType.DELETED_DIR : NodeDiffListener.DiffType.DELETED_FILE, l, l);
            same = false;
        }
        return same;
    }

    private static String name(FileTreeNode node) {
        String path = node.getPath() == null ? "" : node.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
