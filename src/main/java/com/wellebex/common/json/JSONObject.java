/*
 * Keeps every nested object or array in the project's types by converting values in put(String,
 * Object); the typed put overloads and the parse copy all go through it. Conversion is recursive:
 * toProjectType copies an org.json object key by key through put, and JSONArray copies elements
 * through its own put, so a whole nested tree is rebuilt. Getters rethrow org.json errors as the
 * project's JSONException, and the object and array getters return only project types.
 */
package com.wellebex.common.json;

import java.util.Iterator;

/**
 * The project's JSON object: Android's org.json object whose nested objects and arrays are again
 * the project's types and whose errors are the project's {@link JSONException}.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String json) throws JSONException {
        // The empty super object is filled by copy below, not by the super constructor, so nested
        // values are converted.
        super();
        org.json.JSONObject parsed;
        try {
            parsed = new org.json.JSONObject(json);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        } catch (NullPointerException e) {
            throw new JSONException("no JSON text");
        }
        copy(parsed);
    }

    private void copy(org.json.JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each key is added again through put, so nested objects and arrays become project
            // types.
            put(key, from.opt(key));
        }
    }

    /** Makes nested org.json values the project's types. */
    static Object toProjectType(Object value) throws JSONException {
        // Values already of the project's types are returned unchanged, so putting a project
        // object stores that same instance. A plain org.json object becomes a new converted copy.
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
            JSONObject object = new JSONObject();
            object.copy((org.json.JSONObject) value);
            return object;
        }
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
            return JSONArray.copyOf((org.json.JSONArray) value);
        }
        // Strings, numbers, booleans and other values pass through unchanged.
        return value;
    }

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        try {
            // In org.json, a null value removes the key, and a null name or a NaN or infinite
            // number throws. That error is rethrown here as the project's type.
            super.put(name, toProjectType(value));
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
        return this;
    }

    @Override
    public JSONObject put(String name, boolean value) throws JSONException {
        // Boxing sends each primitive overload through put(String, Object), so the same conversion
        // and number checks apply to all four.
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, int value) throws JSONException {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, long value) throws JSONException {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, double value) throws JSONException {
        return put(name, (Object) value);
    }

    @Override
    public Object get(String name) throws JSONException {
        try {
            // A missing key throws, and callers catching either exception class see the same
            // error.
            return super.get(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public String getString(String name) throws JSONException {
        try {
            return super.getString(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public int getInt(String name) throws JSONException {
        try {
            // org.json accepts numbers and numeric strings here and truncates them, so 3.9 or
            // "3.9" gives 3.
            return super.getInt(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public long getLong(String name) throws JSONException {
        try {
            return super.getLong(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public double getDouble(String name) throws JSONException {
        try {
            return super.getDouble(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        try {
            return super.getBoolean(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        // A missing key throws from get; a value of another type fails the instanceof test.
        Object value = get(name);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("Value at " + name + " is not a JSONObject");
    }

    @Override
    public JSONObject optJSONObject(String name) {
        // opt gives null for a missing key, so absence and a wrong type both return null.
        Object value = opt(name);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        Object value = get(name);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("Value at " + name + " is not a JSONArray");
    }

    @Override
    public JSONArray optJSONArray(String name) {
        Object value = opt(name);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
