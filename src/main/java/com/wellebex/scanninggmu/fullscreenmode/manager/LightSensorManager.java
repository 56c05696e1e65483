/*
 * Lazily created singleton that listens to the device's ambient light sensor and reports each
 * reading to one callback, as either low or normal light. start gets the SensorManager from the
 * application context and registers a listener if the device has a light sensor. Every sensor
 * event stores the reading and calls the callback. stop unregisters the listener. The started flag
 * makes repeated start calls no-ops until stop is called.
 */
package com.wellebex.scanninggmu.fullscreenmode.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.wellebex.scanninggmu.fullscreenmode.callback.LightSensorCallback;

/**
 * 光照度感应器
 */

public class LightSensorManager {

    private static final String TAG = "LightSensor";
    private static final boolean DEBUG = true;
    private LightSensorCallback callback;

    private SensorManager sensorManager;
    private LightSensorListener lightListener;

    private boolean started = false;

    private LightSensorManager() {

    }

    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * started flag and the same callback.
     */
    private static LightSensorManager instance ;

    public static LightSensorManager getInstance() {
        if (instance == null) {
            instance = new LightSensorManager();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback. The listener reads this field on each event, so a later
     * setCallback redirects readings that follow without re-registering.
     */
    public void setCallback(LightSensorCallback callback) {
        this.callback = callback;
    }

    public void start(Context context) {
        if (started)
            return;
        started = true;
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // 光线传感器
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // On a device with no light sensor, nothing is registered and lightListener stays null,
        // yet started is still true, so getLightLevel keeps returning -1.
        if (lightSensor != null) {
            lightListener = new LightSensorListener();
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if(!started||sensorManager == null)
            return;
        started = false;
        // lightListener is kept after unregistering, so getLightLevel goes on returning the last
        // reading after stop rather than -1.
        sensorManager.unregisterListener(lightListener);
    }

    /**
     * 获取当前光照度，未监听时返回-1
     */
    public float getLightLevel() {
        if (lightListener != null) return lightListener.lightLevel;
        return -1;
    }

    /**
     * 光线感应监听
     */
    private class LightSensorListener implements SensorEventListener {

        private float lightLevel;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For TYPE_LIGHT, values[0] is the illuminance in lux.
                lightLevel = event.values[0];
                // Threshold of 100 lux: a reading of 50 calls onLightLow, and 100 or more calls
                // onLightNormal. The callback fires on every event, not only when the side of the
                // threshold changes.
                if (lightLevel < 100) {
                    if (callback != null) {
                        callback.onLightLow();
                    }
                } else {
                    if (callback != null) {
                        callback.onLightNormal();
                    }
                }
            }
        }
    }


}
