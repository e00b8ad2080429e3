package com.belmeno.mgpa.vendor;

/**
 * The kinds of device information a bridge passes on.
 */
public enum VendorKey {
    TEMPERATURE_LEVEL,
    FREQUENCY_SIGNAL,
    AVAILABLE_BSS_LIST,
    STA_STATUS,
    STRATEGY_SUPPORT,
    DEVICE_TEMP,
    UNIQUE_ID,
    SuperResolution,
    FrameInterpolation;

    public String getKeyStr() {
        return name();
    }
}
