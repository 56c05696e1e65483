package com.wellebex.plugin;

import com.wellebex.JSAPI.IPluginCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the JS callback of a call whose answer comes later from another page (a file GMU answers
 * the reader call with finishReading), under the module and action names of the call.
 */
public class HSJSCallbackManager {

    private static final HSJSCallbackManager INSTANCE = new HSJSCallbackManager();

    private final Map<String, IPluginCallback> callbacks = new ConcurrentHashMap<>();

    public static HSJSCallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any callback kept under the same names; a null callback removes the entry.
     * callbackId (the JS call's id, may be null) is not needed to find the callback again.
     */
    public void storeJSCallback(String moduleName, String actionName, String callbackId, IPluginCallback callback) {
        if (callback == null) {
            callbacks.remove(key(moduleName, actionName));
        } else {
            callbacks.put(key(moduleName, actionName), callback);
        }
    }

    /** The callback kept last under the names, or null. */
    public IPluginCallback getJSCallback(String moduleName, String actionName) {
        return callbacks.get(key(moduleName, actionName));
    }

    private static String key(String moduleName, String actionName) {
        return moduleName + "/" + actionName;
    }
}
