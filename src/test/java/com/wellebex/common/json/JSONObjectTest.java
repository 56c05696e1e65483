/*
 * Checks the JSONObject, JSONArray and JSONException of this package, which work alongside
 * org.json. Nested values must come back as this package's types, org.json values given to put
 * must be converted, and bad input must throw this package's exception. JSONUtils lookups must
 * fall back to empty text or null instead of throwing.
 */
package com.wellebex.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONObjectTest {

    /**
     * A reply holding a string flag, an array of rows, a nested object that holds an array, and an
     * explicit null msg, covering every lookup path the tests use.
     */
    private static final String REPLY =
            "{\"success\":\"true\",\"data\":[{\"yjId\":\"7\",\"contractCode\":\"cu2405\"}],"
                    + "\"column\":{\"items\":[{\"group_name\":\"tools\"}]},\"msg\":null}";

    @Test
    public void nestedValuesAreTheProjectTypesAndSurviveARoundTrip() throws Exception {
        JSONObject reply = new JSONObject(REPLY);

        JSONArray data = reply.optJSONArray("data");
        // The cast fails with ClassCastException if the nested row comes back as an org.json
        // object, so the cast is itself part of the check.
        JSONObject row = (JSONObject) data.get(0);
        assertEquals("cu2405", row.getString("contractCode"));
        JSONArray items = JSONUtils.getArray(reply.optJSONObject("column"), "items");
        assertEquals("tools", JSONUtils.getString(JSONUtils.getObject(items, 0), "group_name"));

        // Parsing the toString output again must give the same values, so serialisation has to
        // keep the nested arrays and objects.
        JSONObject again = new JSONObject(reply.toString());
        assertEquals("7", again.getJSONArray("data").getJSONObject(0).getString("yjId"));
        assertEquals("true", again.getString("success"));
    }

    @Test
    public void putConvertsPlainOrgJsonValues() throws Exception {
        JSONObject object = new JSONObject();
        // Plain org.json values go in; the typed getters below succeed only if put turned them
        // into this package's types.
        object.put("inner", new org.json.JSONObject("{\"a\":1}"));
        object.put("list", new org.json.JSONArray("[{\"b\":2}]"));

        assertEquals(1, object.getJSONObject("inner").getInt("a"));
        assertEquals(2, object.getJSONArray("list").optJSONObject(0).getInt("b"));
    }

    @Test
    public void badTextAndMissingValuesThrowTheProjectException() {
        try {
            new JSONObject("not json");
            fail();
        } catch (JSONException expected) {
            // the project's exception, as callers catch it
        }
        try {
            new JSONArray("{}");
            fail();
        } catch (JSONException expected) {
            // an object is not an array
        }
        try {
            // The key exists but holds a string, so getJSONObject has to throw rather than return
            // null.
            new JSONObject("{\"a\":\"x\"}").getJSONObject("a");
            fail();
        } catch (JSONException expected) {
            // a string is not an object
        }
    }

    @Test
    public void lenientLookupsGiveEmptyTextOrNull() throws Exception {
        JSONObject reply = new JSONObject(REPLY);
        // Missing keys, JSON null values and a null object all read as empty text, while parse
        // returns null for text that is not JSON or is null.
        assertEquals("", JSONUtils.getString(reply, "missing"));
        assertEquals("", JSONUtils.getString(reply, "msg"));
        assertEquals("", JSONUtils.getString(null, "msg"));
        assertNull(JSONUtils.parse("<html>"));
        assertNull(JSONUtils.parse(null));
        assertNull(JSONUtils.getArray(null, "items"));
        // The data array has one row, so index 5 is past the end and gives null instead of an
        // exception.
        assertNull(JSONUtils.getObject(reply.optJSONArray("data"), 5));
        assertTrue(JSONUtils.parse(REPLY) instanceof JSONObject);
    }
}
