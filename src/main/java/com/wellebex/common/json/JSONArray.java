/*
 * Makes every nested object or array added through put one of the project's JSON types. Because of
 * this, the typed getters can check values with instanceof. Text is parsed into a plain org.json
 * array, and its elements are copied in through put. org.json errors from the getters are rethrown
 * as the project's JSONException.
 */
package com.wellebex.common.json;

/**
 * The project's JSON array: Android's org.json array whose objects and arrays are again the
 * project's types and whose errors are the project's {@link JSONException}.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String json) throws JSONException {
        // Parsing goes into a separate org.json array and is copied in below, so each element
        // passes through put and is converted.
        super();
        org.json.JSONArray parsed;
        try {
            parsed = new org.json.JSONArray(json);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        } catch (NullPointerException e) {
            throw new JSONException("no JSON text");
        }
        copyInto(parsed, this);
    }

    static JSONArray copyOf(org.json.JSONArray from) throws JSONException {
        JSONArray array = new JSONArray();
        copyInto(from, array);
        return array;
    }

    private static void copyInto(org.json.JSONArray from, JSONArray to) throws JSONException {
        for (int i = 0; i < from.length(); i++) {
            // opt does not throw for an index in range; put converts each nested object or array,
            // recursively.
            to.put(from.opt(i));
        }
    }

    @Override
    public JSONArray put(Object value) {
        try {
            // put(Object) declares no checked exception, so a conversion failure is wrapped in an
            // unchecked IllegalArgumentException.
            super.put(JSONObject.toProjectType(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public Object get(int index) throws JSONException {
        try {
            return super.get(index);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public String getString(int index) throws JSONException {
        try {
            return super.getString(index);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        // Depends on put having converted nested objects. A missing index throws from get before
        // this test.
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("Value at " + index + " is not a JSONObject");
    }

    @Override
    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        // Returns null, without throwing, for an index out of range or a value of another type.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("Value at " + index + " is not a JSONArray");
    }

    @Override
    public JSONArray optJSONArray(int index) {
        Object value = opt(index);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
