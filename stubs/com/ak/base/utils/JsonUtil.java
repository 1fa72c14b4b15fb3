// Stand-in for the Torch SDK's JSON helper.
package com.ak.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            // the key is null or the number not finite: nothing is put
        }
    }
}
