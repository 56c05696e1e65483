/*
 * Opens one camera for the scan surface, shows its preview and passes single preview frames to a
 * Handler, one frame per request. openDriver must come first: it opens the camera once and sets
 * the preview size, focus mode and display orientation on every call. startPreview follows it.
 * Each requestPreviewFrame then arms a one-shot callback that sends one message with the frame
 * bytes and sensor-orientation size. All state is guarded by the manager's own lock, which the
 * preview callback also takes to hand over and clear the pending handler. stopPreview and
 * closeDriver undo these steps in reverse order.
 */
package com.wellebex.scanninggmu.fullscreenmode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.wellebex.scanninggmu.fullscreenmode.camera.open.CameraFacing;
import com.wellebex.scanninggmu.fullscreenmode.camera.open.OpenCamera;
import com.wellebex.scanninggmu.fullscreenmode.view.ResizeAbleSurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the scan surface, runs its preview, hands single preview frames to the
 * decode thread and switches the torch. Frames arrive in the sensor's landscape orientation;
 * getFrameSize gives the size as shown on screen.
 */
public final class MultiCodeCameraManager {

    private final Context context;
    private OpenCamera openCamera;
    private boolean previewing;
    /**
     * Degrees that openDriver last set on the camera. It stays 0 until openDriver runs;
     * getFrameSize swaps width and height when it is 90 or 270.
     */
    private int displayOrientation;
    /** Preview size in sensor orientation (width >= height on most devices). */
    private Point previewSize;
    /**
     * Set by requestPreviewFrame and cleared by the callback and by stopPreview. While it is
     * non-null, a frame is awaited.
     */
    private Handler frameHandler;
    private int frameMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler;
            int what;
            // Taking and clearing the handler under the manager's lock means each request yields
            // at most one message. It also means a stopPreview that runs at the same moment either
            // wins or loses cleanly.
            synchronized (MultiCodeCameraManager.this) {
                handler = frameHandler;
                what = frameMessage;
                frameHandler = null;
            }
            // The message carries the sensor-orientation size, not getFrameSize, because the bytes
            // are still in sensor layout.
            if (handler != null && previewSize != null && data != null) {
                handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
            }
        }
    };

    public MultiCodeCameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the back camera (else the first one), chooses the preview size nearest to the surface's
     * shape and sizes the surface to the preview's aspect so the picture is not stretched.
     */
    public synchronized void openDriver(SurfaceHolder holder, ResizeAbleSurfaceView surfaceView) throws IOException {
        // The camera is opened only on the first call. Later calls reuse it and only reconfigure
        // parameters and the surface.
        if (openCamera == null) {
            int count = Camera.getNumberOfCameras();
            // Stays 0 when no camera faces back, so the first camera is used.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            // Info is read again for the chosen id because, when no back camera matched, the loop
            // leaves info holding the last camera read rather than camera 0.
            if (count > 0) {
                Camera.getCameraInfo(id, info);
            }
            Camera camera = Camera.open(id);
            // A null camera becomes an IOException, so callers see this failure the same way as
            // one from setPreviewDisplay.
            if (camera == null) {
                throw new IOException("no camera");
            }
            CameraFacing facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraFacing.FRONT : CameraFacing.BACK;
            openCamera = new OpenCamera(id, camera, facing, info.orientation);
        }
        Camera camera = openCamera.getCamera();
        displayOrientation = displayOrientation();
        // At 90 or 270 degrees the sensor's long side runs vertically on screen, so the view's
        // sides are swapped to compare against sensor-orientation sizes. For example, a 1080x1920
        // view at 90 degrees asks for an aspect of 1920/1080 ≈ 1.78.
        boolean portrait = displayOrientation % 180 != 0;
        int viewWidth = surfaceView == null ? 0 : surfaceView.getWidth();
        int viewHeight = surfaceView == null ? 0 : surfaceView.getHeight();

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = chooseSize(parameters.getSupportedPreviewSizes(),
                portrait ? viewHeight : viewWidth, portrait ? viewWidth : viewHeight);
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // The size is read back from the driver because it may not have taken the requested one.
        // If nothing can be read, the chosen size and then 640x480 are used.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = size != null ? new Point(size.width, size.height)
                : best != null ? new Point(best.width, best.height) : new Point(640, 480);
        camera.setDisplayOrientation(displayOrientation);
        camera.setPreviewDisplay(holder);

        // The height comes from the preview's on-screen aspect. At width 1080, a 1920x1080 preview
        // at 90 degrees gives a frame of 1080x1920 and a height of 1080*1920/1080 = 1920; the
        // integer division truncates.
        if (surfaceView != null && viewWidth > 0) {
            Point frame = getFrameSize();
            surfaceView.setFixedDimensions(viewWidth, viewWidth * frame.y / frame.x);
        }
    }

    private int displayOrientation() {
        int rotation = Surface.ROTATION_0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            rotation = wm.getDefaultDisplay().getRotation();
        }
        // Surface.ROTATION_0..ROTATION_270 are 0..3, so multiplying by 90 gives degrees.
        int degrees = rotation * 90;
        int cameraOrientation = openCamera.getOrientation();
        if (openCamera.getFacing() == CameraFacing.FRONT) {
            // The front camera is mirrored. For example, sensor 270 and rotation 0 give (360 -
            // 270) % 360 = 90.
            return (360 - (cameraOrientation + degrees) % 360) % 360;
        }
        // For example, sensor 90 gives 90 at rotation 0 and 0 at rotation 90. Adding 360 keeps the
        // result from going negative.
        return (cameraOrientation - degrees + 360) % 360;
    }

    /** The supported size whose aspect is nearest to width:height, the larger one on a tie. */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // When the view is not yet measured (a side is 0), 4:3 is wanted.
        float wanted = width > 0 && height > 0 ? (float) width / height : 4f / 3f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - wanted);
            // Differences within 0.01 count as a tie, and the larger area wins. With 1.78 wanted,
            // 1920x1080 and 1280x720 tie, and 1920x1080 is kept.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized boolean isOpen() {
        return openCamera != null;
    }

    public synchronized void closeDriver() {
        if (openCamera != null) {
            // Stopping first also drops any armed one-shot callback and pending handler before the
            // camera is released.
            stopPreview();
            openCamera.getCamera().release();
            openCamera = null;
        }
    }

    public synchronized void startPreview() {
        // The previewing flag makes repeated starts do nothing.
        if (openCamera != null && !previewing) {
            openCamera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (openCamera != null && previewing) {
            // An armed one-shot request is dropped so no frame is delivered for it after the stop.
            openCamera.getCamera().setOneShotPreviewCallback(null);
            openCamera.getCamera().stopPreview();
            previewing = false;
        }
        // The pending handler is cleared even when preview was not running.
        frameHandler = null;
    }

    /** The next preview frame goes to handler as message (arg1 width, arg2 height, obj data). */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Requests made while closed or not previewing are ignored, and the handler never gets a
        // message. The caller must ask again after startPreview.
        if (openCamera != null && previewing) {
            frameHandler = handler;
            frameMessage = message;
            // The one-shot callback fires for a single frame, so each frame to decode needs its
            // own request.
            openCamera.getCamera().setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void openTorch() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void closeTorch() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setTorch(String mode) {
        if (openCamera == null) {
            return;
        }
        Camera camera = openCamera.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // When the device lacks the mode, the torch is left as it is and nothing is reported.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Degrees the preview is turned on screen; frames must be turned as much to match it. */
    public synchronized int getDisplayOrientation() {
        return displayOrientation;
    }

    /** The frame size as shown on screen (width and height swapped for a portrait display). */
    public synchronized Point getFrameSize() {
        // Before openDriver has set a size, 640x480 is assumed.
        Point size = previewSize == null ? new Point(640, 480) : previewSize;
        return displayOrientation % 180 != 0 ? new Point(size.y, size.x) : new Point(size.x, size.y);
    }
}
