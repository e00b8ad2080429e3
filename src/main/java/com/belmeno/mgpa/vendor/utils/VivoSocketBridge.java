/*
 * Parses each message from the vivo socket as a JSON object. If it carries IsSupport, SupportFunc
 * or the STRATEGY_SUPPORT key, the whole raw text is forwarded as STRATEGY_SUPPORT. Otherwise
 * every top-level key and its string value go through dispatchKeyValue, which looks the key up in
 * VivoSocketKeys and turns known keys into VendorKey updates. Unknown keys are forwarded under
 * their own name. All updates reach phoneInfoCallback, which must be set before messages arrive.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

public final class VivoSocketBridge extends SocketBridgeBase {

    @Override
    public void onSocketMessage(String msg) {

        try {
            LogUtil.debug("vivo socket type: %s, receive content: %s", VendorBridgeType.VIVO_SOCKET.getName(), msg);
            JSONObject socketResult = new JSONObject(msg);
            // Any one of these three keys marks a support reply; such a message is not split into
            // its keys.
            if (socketResult.has("IsSupport")
                    || socketResult.has("SupportFunc")
                    || socketResult.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                phoneInfoCallback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, msg);
            } else {
                Iterator<String> iterator = socketResult.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // If getString or dispatch throws partway through, the catch below ends the
                    // loop, so later keys in the same message are not delivered.
                    String value = socketResult.getString(key);
                    dispatchKeyValue(key, value);
                }
            }
        } catch (Exception exception) {
            // Text that is not a JSON object lands here, and the message is dropped.
            LogUtil.debug("vivo socket content parse json exception.");
        }

    }

    public void dispatchKeyValue(String key, String value) {
        // 未匹配到键名时使用第一个键
        int keyId = 1;
        // Searches the candidates from EnumUnboxingUtil.values(8) for the first one whose
        // VivoSocketKeys.keyName equals the key exactly, comparing case-sensitively.
        for (int i : EnumUnboxingUtil.values(8)) {
            if (VivoSocketKeys.keyName(i).equals(key)) {
                keyId = i;
                break;
            }
        }
        // The ordinal of the chosen id selects the VendorKey; ordinals without a case fall to the
        // default and keep the raw key.
        switch (EnumUnboxingUtil.ordinal(keyId)) {
            case 1:
                phoneInfoCallback.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, value);
                break;
            case 2:
                phoneInfoCallback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                break;
            case 5:
                phoneInfoCallback.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, value);
                break;
            case 6:
                phoneInfoCallback.onUpdatePhoneInfo(VendorKey.SuperResolution, value);
                break;
            case 7:
                phoneInfoCallback.onUpdatePhoneInfo(VendorKey.FrameInterpolation, value);
                break;
            default:
                phoneInfoCallback.onUpdatePhoneInfo(key, value);
                break;
        }
    }

    @Override
    public String getSocketName() {
        // Returns the fixed socket name "perfsdkmon".
        return "perfsdkmon";
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_SOCKET;
    }
}
