package com.pelronix.embedded;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the PelroNix engine's manager; the engine, a native renderer, is not here.
 * StartUp marks the engine started (it checks no key); messages for JS are logged under the
 * tag "PxEmbedMgr".
 */
public class PxEmbedMgr {
    private static boolean startedUp;

    public static boolean IsStartUp() {
        return startedUp;
    }

    public static int StartUp(Activity activity, int mode, String key) {
        if (activity == null) {
            return -1;
        }
        startedUp = true;
        return 0;
    }

    public static void SendMessageToJs(String message) {
        Log.i("PxEmbedMgr", "to JS: " + message);
    }
}
