/*
 * Reads one key's string value from JSON object text; null, empty or unparsable input yields an
 * empty string.
 */
package com.tencent.tdm.qimei.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonValueReader {

    public String getJsonValue(String jsonStr, String key) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return "";
        }
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing key also yields an empty string.
            value = jsonObject.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
