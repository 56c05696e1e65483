/*
 * Takes one still photo with the legacy Camera API and saves it to the file path the caller passes
 * in. onCreate reads the path and ties the camera's life to the preview surface. surfaceCreated
 * opens the camera through openBackCamera, picks the largest picture size and continuous focus
 * where supported, starts the preview and enables the shutter. The shutter stops further taps and
 * calls takePicture. pictureCallback then writes the JPEG and finishes, or restarts the preview so
 * the user can retry. camera and previewing are shared by every step and kept in step by
 * startPreview and releaseCamera.
 */
package com.beldavia.picture.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.beldavia.picture.R;
import com.beldavia.picture.util.FileUtils2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The in-app camera screen (portrait, borderless preview). The shutter saves the JPEG, turned
 * upright by the camera, to the path in the "dirAndFile" extra and finishes with RESULT_OK; cancel
 * or back finishes with RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    /**
     * Target file from the "dirAndFile" extra; past the check in onCreate it is never null.
     */
    private String savePath;
    private Button shutterButton;
    /**
     * Non-null only between a successful openBackCamera call and releaseCamera, which sets it back
     * to null.
     */
    Camera camera;
    /**
     * True while the preview runs; the Camera API stops the preview on takePicture, so the shutter
     * clears this flag, and a later startPreview can then run again.
     */
    private boolean previewing;

    /** Saves what the camera took; empty data means the shot failed and the preview goes on. */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            // Null or zero-length data skips saving and falls through to the failure toast and
            // retry.
            if (data != null && data.length > 0) {
                // The result is not checked: if the folder cannot be made, the FileOutputStream
                // throws and the retry path below runs.
                FileUtils2.prepareDir(savePath);
                try (OutputStream out = new FileOutputStream(savePath)) {
                    out.write(data);
                    setResult(RESULT_OK);
                    finish();
                    // Returning here skips the retry path; it runs only after a failed write or
                    // empty data.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(CameraActivity.this, "拍照失败,请重试", Toast.LENGTH_SHORT).show();
            // previewing was cleared by the shutter, so this restarts the preview, and the
            // re-enabled shutter allows another try.
            startPreview();
            shutterButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savePath = getIntent().getStringExtra("dirAndFile");
        // Without a target path the screen closes before any view or camera is set up.
        if (savePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_camera_activity);
        SurfaceView surfaceView = findViewById(R.id.picture_camera_preview);
        // The camera exists only while the surface does: it opens when the surface is created and
        // is released when it is destroyed, for example when the screen goes to the background.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseCamera();
            }
        });
        shutterButton = findViewById(R.id.picture_camera_shutter);
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both must hold, and previewing is cleared before takePicture, so a second tap
                // before the callback returns does nothing.
                if (camera != null && previewing) {
                    shutterButton.setEnabled(false);
                    previewing = false;
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });
        findViewById(R.id.picture_camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Opens the rear camera (else camera 0), its preview and pictures turned to the screen.
     * CaptureActivity opens its camera the same way.
     */
    public static Camera openBackCamera(Activity activity) {
        // Camera 0 is the fallback when no back-facing camera is found; the loop keeps the first
        // back-facing one.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // After a full loop with no match, info holds the last camera examined, not camera 0, so
        // it is read again for the chosen id.
        if (Camera.getNumberOfCameras() > 0) {
            Camera.getCameraInfo(cameraId, info);
        }
        Camera camera = Camera.open(cameraId);
        // getRotation returns 0 to 3 for the four quarter turns, so multiplying by 90 gives
        // degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Examples: sensor 90 with display rotation 0 gives (90-0+360)%360 = 90; with rotation 1
        // it gives 0; sensor 0 with rotation 3 gives (0-270+360)%360 = 90. Adding 360 keeps the
        // result non-negative.
        int orientation = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(orientation);
        Camera.Parameters parameters = camera.getParameters();
        // The same angle applies to the JPEG (the driver rotates it or sets its EXIF tag), so the
        // saved photo matches the preview.
        parameters.setRotation(orientation);
        camera.setParameters(parameters);
        return camera;
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = openBackCamera(this);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size largest = null;
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Area decides, and a tie keeps the earlier size: 4000x3000 (12,000,000) beats
                    // 4608x2592 (11,943,936).
                    if (largest == null || size.width * size.height > largest.width * largest.height) {
                        largest = size;
                    }
                }
            }
            if (largest != null) {
                parameters.setPictureSize(largest.width, largest.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Focus mode is set only when it is listed, because setParameters rejects values the
            // camera does not support.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // The surface must be attached before startPreview, or the preview has nowhere to
            // draw.
            camera.setPreviewDisplay(holder);
            startPreview();
            shutterButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure camera is null again and the shutter was never enabled here, so the
            // shutter's guard blocks capture.
            releaseCamera();
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPreview() {
        // Does nothing without a camera or when the preview already runs, so repeated calls are
        // harmless.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // stopPreview runs only while the preview is running; the flag is cleared with it.
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // releaseCamera sets camera to null, so a second call after surfaceDestroyed does nothing.
        releaseCamera();
        super.onDestroy();
    }
}
