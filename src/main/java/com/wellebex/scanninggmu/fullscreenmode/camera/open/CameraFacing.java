/*
 * Which way an opened camera faces; front cameras get mirrored orientation math.
 */
package com.wellebex.scanninggmu.fullscreenmode.camera.open;

/**
 * 摄像头朝向
 */
public enum CameraFacing {
    BACK,
    FRONT
}
