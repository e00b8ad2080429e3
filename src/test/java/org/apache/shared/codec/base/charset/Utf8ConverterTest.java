/*
 * Checks that Utf8Converter encodes mixed Chinese and accented text to UTF-8 and decodes it back
 * unchanged, and that null gives null both ways.
 */
package org.apache.shared.codec.base.charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Utf8ConverterTest {
    @Test
    public void roundTripsNonAsciiAndPassesNull() {
        String text = "拍攝照片 é";
        byte[] bytes = Utf8Converter.toUtf8Bytes(text);
        // A CJK character takes three bytes in UTF-8, so only the first three bytes are compared.
        assertArrayEquals(new byte[]{(byte) 0xE6, (byte) 0x8B, (byte) 0x8D}, java.util.Arrays.copyOf(bytes, 3));
        assertEquals(text, Utf8Converter.toUtf8String(bytes));
        assertNull(Utf8Converter.toUtf8Bytes(null));
        assertNull(Utf8Converter.toUtf8String(null));
    }
}
