/*
 * Helpers for a random UUID string and a file's MD5 digest.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CosSigUtil {
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** The file's MD5 in lower-case hex. */
    public static String getFileMD5(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks, so a large file is never held whole in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // %02x writes two hex digits per byte and keeps a leading zero, so byte 0x0a gives
            // "0a" and the result is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
