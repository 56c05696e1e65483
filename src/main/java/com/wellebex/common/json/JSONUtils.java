package com.wellebex.common.json;

/**
 * Lenient lookups for server replies: a missing object, key or wrong type gives an empty string
 * or null instead of an exception.
 */
public class JSONUtils {

    /** The object the text holds, null when it is not a JSON object. */
    public static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The value as text, "" when the object or key is missing or the value is JSON null. */
    public static String getString(JSONObject object, String key) {
        if (object == null || key == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return object == null || key == null ? null : object.optJSONArray(key);
    }

    public static JSONObject getObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
