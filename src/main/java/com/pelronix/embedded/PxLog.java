/*
 * Writes error and warning lines to the Android log under the one tag PxLog.
 */
package com.pelronix.embedded;

import android.util.Log;

public class PxLog {
    private static final String TAG = "PxLog";

    public static void Error(String msg) {
        Log.e(TAG, msg);
    }

    public static void Warn(String msg) {
        Log.w(TAG, msg);
    }
}
