/*
 * Receives system events from the vendorsdk v2_0 AIDL interface and relays them to the owning
 * BinderProtocolV2Bridge's phoneInfoCallback. It maps event types the same way as the v1 callback:
 * thermal and low_battery become VendorKey updates, input and display are only logged, and other
 * types pass through by name.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;

/**
 * 实现AIDL的callback方法
 */
public final class BinderProtocolV2CallBack extends ICallBack.Stub {

    /**
     * phoneInfoCallback is read from this bridge on every event.
     */
    public final BinderProtocolV2Bridge bridge;

    public BinderProtocolV2CallBack(BinderProtocolV2Bridge bridge){
        this.bridge = bridge;
    }

    /**
     * @param type  callback message type
     * @param value callback value
     */
    @Override
    public void systemCallBack(String type, String value) {
        try {
            LogUtil.debug("binder protocol v2: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                // 目前回调类型
                case "thermal":
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // Reports a fixed "1" whatever value arrives.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                // 预留callback_type
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                default:
                    // Other event types keep their raw type string as the key.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            // A null type or any failure in the callback is logged here and does not leave the
            // binder call.
            LogUtil.debug("binder protocol v2 callback exception.");
        }
    }
}
