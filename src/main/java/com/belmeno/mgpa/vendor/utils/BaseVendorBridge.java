/*
 * Acts as the default vendor bridge: many IVendorBridge operations here do nothing or return a
 * failure value, and subclasses override what they support. checkSuccessor walks a chain of
 * bridges linked through successor. If VendorBridgeManager already reports an available bridge, it
 * signals completion and sends a first game-info message; if the chain has ended, it only signals
 * completion; otherwise it hands control to the next bridge. The static helpers turn game keys and
 * values into JSON text shaped per bridge type: getGameKeyName picks the key name, formatGameValue
 * decides quoting, and the two build methods join the results. phoneInfoCallback must be assigned
 * before the check runs.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 厂商“设备能力”获取与适配的模块
 * 基本实现
 */
public class BaseVendorBridge implements IVendorBridge {

    /**
     * Receives onConnectFinished when the check chain stops; both finishing branches of
     * checkSuccessor call it without a null check, so it must be set first.
     */
    public PhoneInfoCallback phoneInfoCallback = null;

    /**
     * Next bridge in the check chain; null marks the end of the chain.
     */
    public IVendorBridge successor;


    @Override
    public VendorErrCode isAvailable() {
        // The base bridge reports FAILED, so it never counts as available by itself.
        return VendorErrCode.FAILED;
    }

    @Override
    public final void setSuccessor(IVendorBridge successor) {
        this.successor = successor;
    }

    @Override
    public final IVendorBridge getSuccessor() {
        return this.successor;
    }

    @Override
    public void updateGameInfo(int gameKey, String gameValue) {
    }

    @Override
    public void updateGameInfo(String gameInfoStr) {
    }

    @Override
    public void updateGameInfoToSSP(int gameKey, String gameValue) {
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfoMap) {

    }

    @Override
    public String getSystemData(VendorKey dataKey, String dataValue) {
        return null;
    }

    @Override
    public void checkVendorServer() {
        LogUtil.debug("The base vendor bridge ignore, start to check!.");
        // The base bridge has no check of its own and moves straight on to the chain logic.
        checkSuccessor();
    }

    /**
     * 处理下一个后继者
     */
    @Override
    public final void checkSuccessor() {
        // The manager's answer is tested before this bridge's successor, so once any bridge is
        // available the rest of the chain is skipped; the first message below is built from this
        // bridge's own getBridgeType and sent through this bridge's updateGameInfo.
        IVendorBridge availableBridge = VendorBridgeManager.getAvailableVendorBridgeAdapter();
        if (availableBridge != null) {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());
            phoneInfoCallback.onConnectFinished();
            String gameInfoStr;
            VendorBridgeType bridgeType = getBridgeType();
            switch (bridgeType) {
                case HUAWEI:
                case KOGHUAWEI:
                    // HMS 首次同步信息
                    gameInfoStr = String.format(Locale.ENGLISH, "{\"%s\":%d}", "MessageType", 10001);
                    break;
                default:
                    gameInfoStr = String.format(Locale.ENGLISH, "{\"%d\":\"0\"}", GameKey.STRATEGY_CHECK.getKey());
                    break;
            }
            // 通知检查结果
            updateGameInfo(gameInfoStr);

        } else if (successor == null) {
            LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
            // Completion is still reported when nothing is available, so the callback fires on
            // both outcomes.
            phoneInfoCallback.onConnectFinished();
        } else {
            LogUtil.debug("start to check next successor, vendor bridge type: %s",
                    successor.getBridgeType().getName());
            // Advances one bridge per step; a successor that keeps the base checkVendorServer
            // comes back into checkSuccessor on itself.
            successor.checkVendorServer();
        }
    }


    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }

    /**
     * sspDeviceInfo get
     */
    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public boolean isSSPAvailable() {
        // True only for instances of SspVendorBridge and its subclasses.
        return this instanceof SspVendorBridge;
    }


    public static String getGameKeyName(int key, VendorBridgeType type) {
        // 按桥类型的序号选择键名集合
        switch (type.ordinal()) {
            case 8:
                for (KeyNameSetA keyNameItem : KeyNameSetA.values()) {
                    if (keyNameItem.gameKey != null
                            && keyNameItem.gameKey.getKey() == key) {
                        return keyNameItem.name;
                    }
                }
                break;
            case 12:
            case 13:
                for (KeyNameSetB keyNameItem : KeyNameSetB.values()) {
                    if (keyNameItem.gameKey != null
                            && keyNameItem.gameKey.getKey() == key) {
                        return keyNameItem.name;
                    }
                }
                break;
            case 9:
            case 10:
            case 15:
            case 16:
            case 17:
                for (KeyNameSetC keyNameItem : KeyNameSetC.values()) {
                    if (keyNameItem.gameKey != null
                            && keyNameItem.gameKey.getKey() == key) {
                        return keyNameItem.name;
                    }
                }
                break;
            default:
                break;
        }

        return String.valueOf(key);
    }

    /**
     * For OPPO_COSA, JSONObject.put stores the raw value as a JSON string and formatValue is not
     * used, so FPS "60" becomes {"name":"60"}; if put fails, the error is logged and "{}" is
     * returned. For other types, the text is built by concatenation, e.g. FPS "60" on XIAOMI gives
     * {"name":60}.
     */
    public static String buildGameInfoJson(int key, String value, VendorBridgeType vendorBridgeType) {
        String keyName = getGameKeyName(key, vendorBridgeType);
        String formatValue = formatGameValue(key, value, vendorBridgeType);
        String gameJson;
        if (vendorBridgeType == VendorBridgeType.OPPO_COSA) {
            JSONObject json = new JSONObject();
            try {
                json.put(keyName, value);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            gameJson = json.toString();
        } else {
            // keyName and formatValue are inserted as they are, without JSON escaping.
            gameJson = "{\"" + keyName + "\":" + formatValue + "}";
        }
        return gameJson;
    }

    /**
     * Has no OPPO_COSA branch, so every type goes through formatGameValue. Entry order follows
     * HashMap iteration, not the order of insertion.
     */
    public static String buildGameInfoMapJson(HashMap<Integer, String> gameInfoMap, VendorBridgeType vendorBridgeType) {

        StringBuilder jsonBuilder = new StringBuilder("{");
        for (Map.Entry<Integer, String> entry : gameInfoMap.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();
            String keyName = getGameKeyName(key, vendorBridgeType);
            jsonBuilder.append("\"");
            jsonBuilder.append(keyName);
            jsonBuilder.append("\":");
            jsonBuilder.append(formatGameValue(key, value, vendorBridgeType));
            // Every entry ends with a comma; the replace step below turns the final comma into the
            // closing brace, e.g. {"a":1,"b":"x", becomes {"a":1,"b":"x"}.
            jsonBuilder.append(",");
        }
        int jsonLen = jsonBuilder.length();
        jsonBuilder.replace(jsonLen - 1, jsonLen, "}");
        LogUtil.debug("updateGameInfo jsonBuilder: " + jsonBuilder.toString());


        return jsonBuilder.toString();
    }

    // 不同厂商 传递的游戏数据格式
    public static String formatGameValue(int key, String value, VendorBridgeType vendorBridgeType) {
        String formatedValue;
        switch (vendorBridgeType) {
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                if (key == GameKey.FPS.getKey() ||
                        key == GameKey.SCENE.getKey() ||
                        key == GameKey.THREAD_TID.getKey()) {
                    formatedValue = value;
                } else {
                    formatedValue = "\"" + value + "\"";
                }
                break;
            default:
                formatedValue = "\"" + value + "\"";
                break;
        }
        return formatedValue;
    }
}
