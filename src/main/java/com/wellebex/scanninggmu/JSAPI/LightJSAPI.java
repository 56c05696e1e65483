package com.wellebex.scanninggmu.JSAPI;

/**
 * JS side of the scanning GMU: the input-parameter key that marks a scan page as started on behalf
 * of a script.
 */
public class LightJSAPI {
    public static final String JSON_KEY_START_FROM_JS = "startFromJS";
}
