// Stand-in for the hybrid framework's plug-in callback (com.wellebex.JSAPI, not available): how a
// JS API answers the page. complete=true ends the call; false keeps the JS callback for more
// answers (progress).
package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IPluginCallback {
    void sendSuccessInfoJavascript(JSONObject data);

    void sendSuccessInfoJavascript(JSONArray data);

    void sendSuccessInfoJavascript(JSONObject data, boolean complete);

    void sendSuccessInfoJavascript(JSONArray data, boolean complete);

    void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo);

    void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo, boolean complete);

    void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo);

    void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo, boolean complete);

    void sendFailInfoJavascript(String errorCode, String errorCodeInfo);

    void sendFailInfoJavascript(String errorCode, String errorCodeInfo, boolean complete);

    /** The address of the page the call came from. */
    String getBundleUrl();
}
