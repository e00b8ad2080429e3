package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

/**
 * The MGPA toolkit's logger, with the tagged calls the tasks use.
 */
public class LogUtil extends com.belmeno.mgpa.toolkit.util.LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
