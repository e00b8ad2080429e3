package org.apache.shared.codec.base.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversion between strings and bytes that passes null through.
 */
public class Utf8Converter {
    /**
     * Null gives null instead of throwing; an empty string gives an empty array.
     */
    private static byte[] toBytes(String str, Charset charset) {
        if (str == null) {
            return null;
        } else {
            return str.getBytes(charset);
        }
    }

    /**
     * This convenience method will convert the specified String to a byte array using the
     * {@link StandardCharsets#UTF_8} charset, or return null if the str parameter is null.
     * @param str String to be encoding to UTF-8
     * @return byte[]
     */
    public static byte[] toUtf8Bytes(String str) {
        return toBytes(str, StandardCharsets.UTF_8);
    }

    /**
     * Null gives null; malformed UTF-8 bytes become replacement characters rather than an
     * exception.
     */
    private static String toText(byte[] bytes, Charset charset) {
        if (bytes == null) {
            return null;
        } else {
            return new String(bytes, charset);
        }
    }

    /**
     * This convenience method will convert the specified byte array to a String using the
     * {@link StandardCharsets#UTF_8} charset, or return null if the bytes parameter is null.
     * @param bytes the byte array to be encoding to a UTF-8 string
     * @return String
     */
    public static String toUtf8String(byte[] bytes) {
        return toText(bytes, StandardCharsets.UTF_8);
    }
}
