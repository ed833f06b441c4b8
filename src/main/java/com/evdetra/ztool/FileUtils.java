/*
 * Reads and writes whole files as bytes or text, reporting failure as null or false after printing
 * the stack trace instead of throwing.
 */
package com.evdetra.ztool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class FileUtils {

    /**
     * Null when the file cannot be read.
     */
    public static byte[] readBytes(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // Sized by the file length at open; the loop repeats because one read may return fewer
            // bytes than asked, and it stops once the array is full or the stream ends.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readString(File file, String encoding) {
        byte[] bytes = readBytes(file);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean writeBytes(byte[] bytes, File file) {
        return writeBytes(bytes, file, -1, false);
    }

    /**
     * Writes the first len bytes (all of them when len is -1), appending when append is set.
     */
    public static boolean writeBytes(byte[] bytes, File file, int len, boolean append) {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            // A negative len writes the whole array and a larger len is capped, e.g. len 10 with 4
            // bytes writes 4; without append the file is truncated first.
            out.write(bytes, 0, len < 0 ? bytes.length : Math.min(len, bytes.length));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
