package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A local task as the game starts it: its parameters, command, type and name.
 */
public class LocalTaskParam {
    public HashMap<String, String> param = new HashMap<>();
    public String cmd = "";
    public String type = "";
    public String name = "";

    /** {"param": {...}, "cmd", "type", "name"} as text. */
    public static String generateJsonStr(LocalTaskParam taskParam) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("param", new JSONObject(taskParam.param));
        json.put("cmd", taskParam.cmd);
        json.put("type", taskParam.type);
        json.put("name", taskParam.name);
        return json.toString();
    }
}
