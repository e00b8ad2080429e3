package com.belmeno.mgpa.vendor;

/**
 * The bridges' types. The ordinal picks the key-name set of BaseVendorBridge.getGameKeyName,
 * so the order stays.
 */
public enum VendorBridgeType {
    NONE,
    HUAWEI,
    KOGHUAWEI,
    OPPO,
    OPPO_COSA,
    SAMSUNG_COMMON,
    SAMSUNG_INTERNATIONAL,
    XIAOMI,
    VIVO_SOCKET,
    BINDER_PROTOCOL_V1,
    BINDER_PROTOCOL_V2,
    STANDARD_BINDER_V1,
    STANDARD_BINDER_V2,
    SSP;

    public String getName() {
        return name();
    }
}
