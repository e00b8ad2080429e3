package com.pelronix.embedded.Native;

import android.os.Looper;

/**
 * Stand-in for the PelroNix engine's native bridge, which is not here.
 */
public class PxEmbedNative {
    public static boolean IsInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
