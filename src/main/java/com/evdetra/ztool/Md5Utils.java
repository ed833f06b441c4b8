/*
 * Computes MD5 digests of files or streams as lowercase hexadecimal strings, returning null
 * instead of throwing on any failure.
 */
package com.evdetra.ztool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    public static String fileMd5(File file) {
        try {
            // The opened stream passes to streamMd5, which closes it; a missing file yields null.
            return streamMd5(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String streamMd5(InputStream stream) {
        String md5Result = null;
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1024-byte chunks, so large inputs are hashed without being loaded whole.
            while ((len = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5Bytes = digest.digest();
            if (md5Bytes != null) {
                StringBuffer hexValue = new StringBuffer();
                for (int i = 0; i < md5Bytes.length; i++) {
                    // Masking maps the signed byte to 0..255, so byte -1 becomes 255 and prints as
                    // "ff" instead of a sign-extended value.
                    int val = md5Bytes[i] & 0xff;
                    String s = Integer.toHexString(val);
                    // Single-digit values get a leading zero, so 10 gives "0a" and the result
                    // stays 32 characters long.
                    if (s.length() == 1) {
                        hexValue.append("0");
                    }
                    hexValue.append(s);
                }
                md5Result = hexValue.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return md5Result;
    }
}
