package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A request for QoS acceleration: the ips, the probe data and the durations, with the security
 * token, its nonce and time.
 */
public class QosStrategyReq {
    private final ArrayList<String> ips;
    private final ArrayList<String> netData;
    private final ArrayList<String> durations;

    public QosStrategyReq(ArrayList<String> ips, ArrayList<String> netData, ArrayList<String> durations) {
        this.ips = ips;
        this.netData = netData;
        this.durations = durations;
    }

    /** The request body as JSON text, or null when it cannot be built. */
    public String generatePostParam() {
        QosService qos = QosService.getInstance();
        try {
            return new JSONObject()
                    .put("appid", AppUtil.getGamePackageName())
                    .put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType())
                    .put("ips", new JSONArray(ips))
                    .put("netData", new JSONArray(netData))
                    .put("durations", new JSONArray(durations))
                    .put("securityToken", qos.getSecurityToken())
                    .put("nonce", qos.getNonce())
                    .put("datetime", qos.getMdatetime())
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
