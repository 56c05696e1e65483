package com.wellebex.common.json;

/**
 * Thrown by the project's JSON classes when text does not parse or a value is missing or of the
 * wrong type. It is an org.json.JSONException, so code catching either kind catches it.
 */
public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }

    static JSONException of(org.json.JSONException e) {
        if (e instanceof JSONException) {
            return (JSONException) e;
        }
        JSONException wrapped = new JSONException(e.getMessage());
        wrapped.initCause(e);
        return wrapped;
    }
}
