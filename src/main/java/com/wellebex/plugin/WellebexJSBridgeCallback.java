/*
 * Sends a native plugin's result back to the JavaScript page in a WebView. Each send method wraps
 * the payload in a JSON envelope: an "info" object holding the error code and message, plus an
 * optional "data" field. It posts that envelope as a Message to a main-thread Handler, which calls
 * LightJSBridge.callbackFromNative with the callback id, the JSON and a completion flag. A `what`
 * of 6001 carries true and 6002 carries false, and the overloads without a boolean send false. The
 * WebView is held weakly, so results that arrive after it has been collected are dropped.
 */
package com.wellebex.plugin;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellebexJSBridgeCallback implements IPluginCallback {
    /**
     * Identifies the pending JavaScript call; when it is null or empty, every send method builds
     * the envelope but posts nothing.
     */
    private String callbackId;
    WeakReference<WebView> mWeakRefWebView;
    /**
     * Set once by the constructor from the WebView's URL and stays null if the WebView was already
     * gone or the wait was interrupted.
     */
    private String bundleUrl = null;
    /**
     * Blocks the calling thread until the main looper has read the WebView's current URL into
     * bundleUrl, so getBundleUrl returns it as soon as construction finishes.
     */
    public WellebexJSBridgeCallback(String callbackId , WebView webView){
        this.callbackId = callbackId;
        mWeakRefWebView = new WeakReference<WebView>(webView);
        if(mWeakRefWebView !=null && mWeakRefWebView.get() != null){
            try{
                synchronized (sLockObject){
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (sLockObject){
                                // getUrl runs inside the posted Runnable so that the WebView is
                                // touched on the main thread rather than on the constructing
                                // thread.
                                bundleUrl = mWeakRefWebView.get().getUrl();
                                sLockObject.notify();
                            }
                        }
                    });
                    // wait() releases sLockObject, and only then can the Runnable enter its
                    // synchronized block, so its notify cannot fire before this thread is waiting.
                    sLockObject.wait();

                }

            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject object) {
        sendSuccessInfoJavascript(object,false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray jsonArray) {
        sendSuccessInfoJavascript(jsonArray,false);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo) {
        sendFailInfoJavascript(data,errorCode,errorExtInfo,false);
    }

    @Override
    public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo) {
        sendFailInfoJavascript(data,errorCode,errorCodeInfo,errorExtInfo,false);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorCodeInfo) {
        sendFailInfoJavascript(errorCode,errorCodeInfo,false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject jsObject, boolean complete) {
        JSONObject jo = new JSONObject();
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("error_code", "0");
            infoObj.put("error_message", "success");
            jo.put("info", infoObj);
            // An empty object adds no "data" key: passing new JSONObject() yields just
            // {"info":{"error_code":"0","error_message":"success"}}.
            if(jsObject != null && !"{}".equals(jsObject.toString())){
                jo.put("data",jsObject);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                Message m = Message.obtain();
                // complete=true is encoded as 6001, which handleMessage turns into the final
                // JavaScript argument true; 6002 becomes false.
                if(complete){
                    m.what = 6001;
                }else{
                    m.what = 6002;
                }
                m.obj = jo;
                doInUIThread.sendMessage(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray jsArray, boolean complete) {
        JSONObject jo = new JSONObject();
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("error_code", "0");
            infoObj.put("error_message", "success");
            jo.put("info", infoObj);
            // Unlike the JSONObject overload, only null is skipped here, so an empty array is
            // still sent as "data":[].
            if(jsArray != null){
                jo.put("data",jsArray);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                Message m =  Message.obtain();
                if(complete){
                    m.what = 6001;
                }else{
                    m.what = 6002;
                }
                m.obj = jo;
                doInUIThread.sendMessage(m);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo, boolean complete) {
        JSONObject jo = new JSONObject();
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("error_code", errorCode);
            infoObj.put("error_no", errorCode);
            // error_message and error_info both take the text that JSErrors.ERROR_MAP holds for
            // errorCode, while error_code and error_no both carry the code itself.
            infoObj.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
            infoObj.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            infoObj.put("error_extinfo",errorExtInfo);
            jo.put("info", infoObj);
            if (!TextUtils.isEmpty(callbackId)) {
                Message m =  Message.obtain();
                if(complete){
                    m.what = 6001;
                }else{
                    m.what = 6002;
                }
                m.obj = jo;
                doInUIThread.sendMessage(m);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String data, String errorCode, String errorCodeInfo, String errorExtInfo, boolean complete) {
        JSONObject jo = new JSONObject();
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("error_code", errorCode);
            // In this overload error_no carries errorCodeInfo, and the data string fills both
            // error_info and error_message; no "data" key is added.
            infoObj.put("error_no", errorCodeInfo);
            infoObj.put("error_info", data);
            infoObj.put("error_message", data);
            infoObj.put("error_extinfo",errorExtInfo);
            jo.put("info", infoObj);
            if (!TextUtils.isEmpty(callbackId)) {
                Message m =  Message.obtain();
                if(complete){
                    m.what = 6001;
                }else{
                    m.what = 6002;
                }
                m.obj = jo;
                doInUIThread.sendMessage(m);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorCodeInfo, boolean complete) {
        JSONObject jo = new JSONObject();
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("error_code", errorCode);
            infoObj.put("error_no", errorCode);
            infoObj.put("error_info", errorCodeInfo);
            infoObj.put("error_message", errorCodeInfo);
            // The single info string fills error_info, error_message and error_extinfo alike.
            infoObj.put("error_extinfo",errorCodeInfo);
            jo.put("info", infoObj);
            if (!TextUtils.isEmpty(callbackId)) {
                Message m =  Message.obtain();
                if(complete){
                    m.what = 6001;
                }else{
                    m.what = 6002;
                }
                m.obj = jo;
                doInUIThread.sendMessage(m);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the URL captured at construction, not the page's current URL.
     */
    @Override
    public String getBundleUrl() {
        return bundleUrl;
    }

    /**
     * Instance field initializers run before the constructor body whatever their textual position,
     * so this lock and doInUIThread already exist when the constructor uses them.
     */
    private Object sLockObject = new Object();

    Handler doInUIThread = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Only 6001 and 6002 are handled, and any other `what` is ignored; the cast below
            // relies on the send methods having stored a JSONObject in obj.
            super.handleMessage(msg);
            if (msg != null) {
                if(msg.what == 6001){
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // evaluateJavascript exists from KitKat onward; older versions run the
                        // same call through a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if ((mWeakRefWebView != null) && (mWeakRefWebView.get() != null)) {
                                // With callback id cb1 and a plain success, this evaluates
                                // LightJSBridge.callbackFromNative('cb1',{"info":{"error_code":"0","error_message":"success"}},true).
                                // The JSON text is inserted directly as an object literal.
                                mWeakRefWebView.get().evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId
                                        + "'," + jsonObject.toString() + ",true)",
                                        null);
                            }
                        } else {
                            if ((mWeakRefWebView != null) && (mWeakRefWebView.get() != null)) {
                                mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId
                                        + "'," + jsonObject.toString() + ",true)");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(msg.what == 6002){
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if ((mWeakRefWebView != null) && (mWeakRefWebView.get() != null)) {
                                mWeakRefWebView.get().evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId
                                        + "'," + jsonObject.toString() + ",false)",
                                        null);
                            }
                        } else {
                            if ((mWeakRefWebView != null) && (mWeakRefWebView.get() != null)) {
                                mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId
                                        + "'," + jsonObject.toString() + ",false)");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * Returns null once the WebView has been garbage-collected.
     */
    public WebView getmWebView(){
        if(mWeakRefWebView != null) {
            return mWeakRefWebView.get();
        }
        return null;
    }
}
