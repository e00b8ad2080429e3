/*
 * Receives system events from the tgpa v1_0 AIDL interface and relays them to the owning
 * BinderProtocolV1Bridge's phoneInfoCallback. Known event types become VendorKey updates, input
 * and display are only logged, and any other type is forwarded under its raw name.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.tencent.tgpa.v1_0.ICallBack;

/**
 * Binder协议 的 AIDL回调
 */
public final class BinderProtocolV1CallBack extends ICallBack.Stub {
    /**
     * Source of phoneInfoCallback; it is read on every event, so it must be set before the remote
     * side starts calling back.
     */
    public final BinderProtocolV1Bridge bridge;


    public BinderProtocolV1CallBack(BinderProtocolV1Bridge bridge){
        this.bridge = bridge;
    }

    /**
     * @param type  callback message type
     * @param value callback value
     */
    @Override
    public void systemCallBack(String type, String value) {
        try {
            LogUtil.debug("binder protocol v1: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                // 目前回调类型
                case "thermal":
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The payload is ignored; a low-battery event always reports "1".
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                // 预留callback_type
                case "input":
                    LogUtil.debug("input: %s", value);
                    break;
                case "display":
                    LogUtil.debug("display: %s", value);
                    break;
                default:
                    // Unknown event types are forwarded with the raw type string as the key.
                    bridge.phoneInfoCallback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            // Any exception, including a null type in the switch or an unset callback, is logged
            // and swallowed, so it does not propagate out of the binder call.
            LogUtil.debug("binder protocol v1 callback exception.");
        }
    }
}
