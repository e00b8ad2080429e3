/*
 * Reads the game's package name from the context that TransceiverManager.init stored, so init must
 * run first.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.TransceiverManager;

public class AppUtil {
    public static String getGamePackageName() {
        return TransceiverManager.getInstance().getAppContext().getPackageName();
    }
}
