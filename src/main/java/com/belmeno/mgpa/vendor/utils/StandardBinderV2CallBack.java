/*
 * Relays StandardBinderCallBack events to the owning StandardBinderV2Bridge's phoneInfoCallback
 * with the same mapping as the v1 standard callback. Thermal, low_battery, bss_list and sta_status
 * become VendorKey updates, input and display are only logged, and other types pass through under
 * their raw name.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * 实现AIDL的callback方法
 */
public final class StandardBinderV2CallBack extends StandardBinderCallBack.Stub {

    /**
     * phoneInfoCallback is read from this bridge on every event.
     */
    public final StandardBinderV2Bridge bridge;

    public StandardBinderV2CallBack(StandardBinderV2Bridge bridge){
        this.bridge = bridge;
    }

    @Override
    public void systemCallBack(String type, String value) {
        try {
            LogUtil.debug("standard binder v2: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // low_battery always reports "1", whatever value arrives.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "bss_list":
                    // bss_list and sta_status values are forwarded unchanged.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                case "sta_status":
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                default:
                    // Unknown types keep the raw type string as the key.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            // Exceptions, including a null type, are logged and swallowed here.
            LogUtil.debug("standard binder v2 callback exception.");
        }
    }
}
