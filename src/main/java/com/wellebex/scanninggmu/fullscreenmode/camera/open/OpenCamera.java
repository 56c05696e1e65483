/*
 * Immutable holder for a camera the scanner has opened: its numeric id, the
 * android.hardware.Camera handle, the facing and the orientation angle. The handle, facing and
 * orientation have getters. The id is only read by toString.
 */
package com.wellebex.scanninggmu.fullscreenmode.camera.open;

import android.hardware.Camera;

/**
 * 已打开的相机信息
 */
public final class OpenCamera {
    private final int cameraId;         //相机Id
    private final Camera camera;        //相机对象本体
    private final CameraFacing facing;  //摄像头朝向
    private final int orientation;      //角度

    public OpenCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;

    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // Produces "Camera #" followed by the id and " : ", then the facing and the orientation
        // joined by a comma. For example, id 0 gives "Camera #0 : " followed by the facing, a
        // comma and the orientation.
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }

}
