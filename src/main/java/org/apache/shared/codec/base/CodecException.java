/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package org.apache.shared.codec.base;

public class CodecException extends Exception {

    public CodecException() {
    }

    public CodecException(String message) {
        super(message);
    }
}
