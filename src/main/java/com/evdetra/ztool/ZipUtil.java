/*
 * Extracts a zip from a file or a stream into a directory, resolving each entry against the
 * canonical directory and copying it with an 8 KB buffer.
 */
package com.evdetra.ztool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

    public static boolean unzip(File zip, String dir) {
        try (InputStream in = new FileInputStream(zip)) {
            return unzip(in, dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when every entry was written; input with no entry (not a zip) or an entry that would
     * land outside dir fails the unzip.
     */
    public static boolean unzip(InputStream in, String dir) {
        try {
            File base = new File(dir).getCanonicalFile();
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            boolean any = false;
            while ((entry = zin.getNextEntry()) != null) {
                any = true;
                File file = new File(base, entry.getName()).getCanonicalFile();
                // The added separator keeps a sibling such as /data/app2 from passing for the base
                // /data/app, and an entry that resolves to base itself also fails; files written
                // before the failing entry stay.
                if (!file.getPath().startsWith(base.getPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here because an entry may come without entries for its
                // directories.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int n;
                    // zin.read returns -1 at the end of the current entry, not at the end of the
                    // whole zip.
                    while ((n = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return any;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
