package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.pelronix.embedded.PxEmbedMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class MSDKPIXMessageUtils {
  /**
   * Builds the message for JS, {"seqID", "customName", "params"}, and hands it to the engine.
   */
  public static void sendMsgToJs(String seqId, String customName, HashMap<String, Object> params) {
    try {
      JSONObject message = new JSONObject();
      message.put("seqID", seqId);
      message.put("customName", customName);
      message.put("params", new JSONObject(params));
      PxEmbedMgr.SendMessageToJs(message.toString());
    } catch (JSONException e) {
      MSDKLog.e(seqId, "sendMsgToJs failed: " + e);
    }
  }
}
