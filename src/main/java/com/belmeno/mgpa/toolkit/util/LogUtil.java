/*
 * Formats the message with String.format and logs it under one tag, at debug or error level.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MGPA";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
