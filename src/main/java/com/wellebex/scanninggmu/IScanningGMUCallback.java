package com.wellebex.scanninggmu;

/**
 * Receives what a scanning page found: the decoded text, or the error text when the camera could
 * not be used.
 */
public interface IScanningGMUCallback {
    void scanResultCallback(String result);
}
