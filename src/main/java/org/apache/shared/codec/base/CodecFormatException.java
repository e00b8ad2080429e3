/*
 * Checked exception with an optional message; it extends Exception directly, not CodecException,
 * so catching one does not catch the other.
 */
package org.apache.shared.codec.base;

public class CodecFormatException extends Exception {

    public CodecFormatException() {
    }

    public CodecFormatException(String message) {
        super(message);
    }
}
