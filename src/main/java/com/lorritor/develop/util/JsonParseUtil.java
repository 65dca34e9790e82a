package com.lorritor.develop.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> JsonParseUtil </p>
 * <p><b>Description:</b> Reads the firmware server's answers: a JSON object with
 * "success": true and the data under named keys. </p>
 */
public class JsonParseUtil {

    /** True when json is an object whose "success" is true. */
    public static boolean isSuccessResponse(String json) {
        try {
            return new JSONObject(json).optBoolean("success");
        } catch (JSONException e) {
            return false;
        }
    }

    public static JSONArray getJSONArray(String json, String key) throws JSONException {
        return new JSONObject(json).getJSONArray(key);
    }

    /** The value under key as text; an object or array value comes back as its JSON. */
    public static String getStringValue(String json, String key) throws JSONException {
        return new JSONObject(json).getString(key);
    }
}
