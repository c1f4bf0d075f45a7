/*
 * Computes a file's MD5 as lower-case hex by streaming it through MessageDigest, and compares it
 * with an expected value ignoring case.
 */
package com.duanqu.qupaicustomui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** True when the file's MD5 (hex, any case) is md5. */
    public static boolean checkMD5(File file, String md5) {
        // Null arguments or a path that is not a regular file give false without reading.
        if (file == null || md5 == null || !file.isFile()) {
            return false;
        }
        String actual = getFileMD5(file);
        // The expected value is trimmed; an unreadable file gives null and so false.
        return actual != null && actual.equalsIgnoreCase(md5.trim());
    }

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end, which stops the loop.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending; two digits per byte
                // make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so a missing algorithm is thrown rather than
            // returned as null.
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
