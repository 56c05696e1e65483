/*
 * Receives notices that ambient light has become normal or low.
 */
package com.wellebex.scanninggmu.fullscreenmode.callback;

public interface LightSensorCallback {
    public void onLightNormal();

    public void onLightLow();
}
