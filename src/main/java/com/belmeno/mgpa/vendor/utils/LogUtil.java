package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

/**
 * The MGPA toolkit's logger, with print for what is always worth telling.
 */
public class LogUtil extends com.belmeno.mgpa.toolkit.util.LogUtil {
    public static void print(String format, Object... args) {
        Log.i("MGPA", String.format(format, args));
    }
}
