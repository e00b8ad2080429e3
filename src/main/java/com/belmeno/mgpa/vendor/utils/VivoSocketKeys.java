package com.belmeno.mgpa.vendor.utils;

/**
 * The keys of the perfsdkmon socket's messages, by id 1 to 8 (see EnumUnboxingUtil).
 */
public class VivoSocketKeys {
    private static final String[] KEY_NAMES = {"Fps", "DeviceTemp", "TempLevel", "CpuLevel", "GpuLevel",
            "UniqueId", "SuperResolution", "FrameInterpolation"};

    public static String keyName(int id) {
        return KEY_NAMES[EnumUnboxingUtil.ordinal(id)];
    }
}
