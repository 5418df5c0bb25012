package com.evlebex.videomonitor.myutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values of a JSONObject, falling back to a default where the key is missing.
 */
public class JsonUtils {

    /**
     * The object under key; without it, defaultJson is parsed instead, so "" makes a missing
     * object throw JSONException.
     */
    public static JSONObject getJSONObject(JSONObject object, String key, String defaultJson) throws JSONException {
        if (object.isNull(key)) {
            return new JSONObject(defaultJson);
        }
        return object.getJSONObject(key);
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        if (object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }
}
