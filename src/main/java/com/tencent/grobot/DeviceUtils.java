/*
 * Gives a fixed version string held in a constant.
 */
package com.tencent.grobot;

public class DeviceUtils {
    private static final String VERSION = "1.0";

    /**
     * The robot SDK's version.
     */
    public static String getVersion() {
        return VERSION;
    }
}
