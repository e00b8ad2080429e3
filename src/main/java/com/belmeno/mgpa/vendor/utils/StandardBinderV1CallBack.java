/*
 * Relays StandardBinderCallBack events to the owning StandardBinderV1Bridge's phoneInfoCallback.
 * Thermal, low-battery, BSS-list and STA-status events map to VendorKey values. Input and display
 * are only logged, other types are forwarded under their raw name, and any exception is logged and
 * swallowed.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

public final class StandardBinderV1CallBack extends StandardBinderCallBack.Stub {

    /**
     * phoneInfoCallback is read from this bridge on every event.
     */
    public final StandardBinderV1Bridge bridge;

    public StandardBinderV1CallBack(StandardBinderV1Bridge bridge){
        this.bridge = bridge;
    }

    @Override
    public void systemCallBack(String type, String value) {
        try {
            LogUtil.debug("standard binder v1: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The payload is ignored and "1" is always reported.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "bss_list":
                    // The BSS list and STA status values are passed through unchanged.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                case "sta_status":
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                case "input":
                    LogUtil.debug("input: %s", value);
                    break;
                case "display":
                    LogUtil.debug("display: %s", value);
                    break;
                default:
                    // Types not listed above use the raw type string as the key.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            // Catches a null type in the switch and failures in the callback, so nothing escapes
            // the binder call.
            LogUtil.debug("standard binder v1 callback exception.");
        }
    }
}
