package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A request to the TGPA server: the parameters with the app and the device's network.
 */
public class CustomPipeReq {
    private final HashMap<String, String> params;

    public CustomPipeReq(HashMap<String, String> params) {
        this.params = params;
    }

    /** The request body as JSON text, or null when it cannot be built. */
    public String generatePostParam() {
        try {
            JSONObject request = new JSONObject(params);
            request.put("appid", AppUtil.getGamePackageName());
            request.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
            request.put("localip", TransceiverManager.getInstance().localIp4);
            return request.toString();
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
