package com.tencent.grobot.common;

import android.util.Log;

/**
 * The robot's logger: debug lines only while the debug switch is on, errors always.
 */
public class TLog {
    private static boolean debugSwitch = false;
    private static boolean serverDebug = false;

    public static void setDebugSwitch(boolean open) {
        debugSwitch = open;
    }

    public static void setServerDebug(boolean open) {
        serverDebug = open;
    }

    public static void d(String tag, String msg) {
        if (debugSwitch) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
