/*
 * Hosts the camera preview, the viewfinder overlay and a result-point overlay, and runs the scan
 * lifecycle around a capture handler that pulls preview frames for decoding. initWithActivity or
 * initComponents must run first, because pausing and resuming use the camera manager.
 * resumeScanning opens the camera at once if the surface exists, and otherwise waits for
 * surfaceCreated; pauseScanning stops the handler and closes the camera. handleDecodeResult pauses
 * scanning and shows the codes found: a single code is reported at once, and with several the user
 * taps one. release tears everything down for good.
 */
package com.wellebex.scanninggmu.fullscreenmode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.scanninggmu.R;
import com.wellebex.scanninggmu.fullscreenmode.callback.OnScanCallback;
import com.wellebex.scanninggmu.fullscreenmode.camera.MultiCodeCameraManager;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;
import com.wellebex.scanninggmu.fullscreenmode.utils.MultiCodeInactivityTimer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

public class ScanSurfaceView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "ScanSurfaceView";

    private MultiCodeInactivityTimer inactivityTimer;

    private MultiCodeCameraManager cameraManager;
    private ScanSurfaceViewHandler captureHandler;
    private boolean hasSurface = false;
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Static, so every instance reads and overwrites the same config; initComponents,
     * setScanConfig and release all replace it.
     */
    public static GMUScanConfig scanConfig;
    private ResizeAbleSurfaceView surfaceView;
    private MutiViewfinderView viewfinderView;
    private ScanResultPointView resultPointView;

    private OnScanCallback scanCallback;

    /**
     * Set by the first handled result and by pauseScanning, and cleared by resumeScanning, so only
     * one decode result is acted on per scanning session.
     */
    private boolean resultHandled = false;

    public ScanSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateViews();
    }

    public ScanSurfaceView(Context context) {
        this(context, null);
    }

    public ScanSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.scanning_gmu_surface_view, this);

        surfaceView = ((ResizeAbleSurfaceView) rootView.findViewById(R.id.preview_view));
        viewfinderView = ((MutiViewfinderView) rootView.findViewById(R.id.viewfinder_view));
        resultPointView = (ScanResultPointView) rootView.findViewById(R.id.result_point_view);
        // Tapping a point reports its text with no bitmap. Cancelling hides the overlay, reports
        // onError through restartPreview, and resumes scanning.
        resultPointView.setOnResultPointClickListener(new ScanResultPointView.OnResultPointClickListener() {
            @Override
            public void onResultPointClick(String value) {
                if (scanCallback != null) {
                    scanCallback.onResultWithImage(value, null);
                }
            }

            @Override
            public void onCancelClick() {
                restartPreview();
                onResume();
            }
        });
    }

    /**
     * 点码框是否可见
     */
    public boolean isResultPointViewVisible() {
        return resultPointView.getVisibility() == VISIBLE;
    }

    public void restartPreview() {
        resultPointView.clearResultPoints();
        resultPointView.setVisibility(GONE);
        viewfinderView.setVisibility(VISIBLE);

        if (scanCallback != null) {
            scanCallback.onError();
        }
    }


    /**
     * 初始化各个组件
     */
    public void initComponents() {
        // Builds the camera manager from the application context and a handler with null formats
        // and character set. It then resets the config to defaults, so a setScanConfig call made
        // before this is lost.
        cameraManager = new MultiCodeCameraManager(getContext().getApplicationContext());
        captureHandler = new ScanSurfaceViewHandler(ScanSurfaceView.this, decodeFormats, null, characterSet, cameraManager);
        scanConfig = new GMUScanConfig.Builder().build();
    }

    public void initWithActivity(Activity activity) {
        //闲时定时器
        inactivityTimer = new MultiCodeInactivityTimer(activity);

        initComponents();
    }

    public void setScanConfig(GMUScanConfig scanConfig) {
        // A null argument falls back to a default config, and both overlays get the same instance
        // so they draw with matching settings.
        this.scanConfig = scanConfig == null ? new GMUScanConfig.Builder().build() : scanConfig;
        viewfinderView.setScanConfig(this.scanConfig);
        resultPointView.setScanConfig(this.scanConfig);
    }

    public void setOnScanCallback(OnScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public MutiViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public MultiCodeCameraManager getCameraManager() {
        return cameraManager;
    }

    public ScanSurfaceViewHandler getCaptureHandler() {
        return captureHandler;
    }

    public GMUScanConfig getScanConfig() {
        return scanConfig;
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult   The contents of the barcode.
     * @param scaleFactor amount by which thumbnail was scaled
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecodeResult(Result[] rawResult, Bitmap barcode, float scaleFactor) {
        // Two guards apply: an empty array is ignored, and once resultHandled is true every later
        // call returns, for example a second frame decoded before the pause below takes effect.
        if (rawResult.length <= 0) {
            return;
        }

        if (resultHandled) {
            return;
        }
        resultHandled = true;

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);


        viewfinderView.hideScanLine();
        resultPointView.setResizeAbleSurfaceView(surfaceView);
        resultPointView.setScanSurfaceView(this);
        resultPointView.setViewfinderView(viewfinderView);
        resultPointView.setCameraManager(getCameraManager());
        resultPointView.showResultPoints(rawResult, barcode, scaleFactor);
        resultPointView.setVisibility(VISIBLE);

        // Pausing runs quitSynchronously on the handler and marks it DONE. The
        // restartPreviewAndDecode that the handler runs right after this call therefore requests
        // no new frame.
        onPause();
        if (null != scanCallback) {
            scanCallback.onCancel();
        }

        // With exactly one code the result is reported directly; with two or more, nothing is
        // reported until the user taps a point in the overlay.
        if (rawResult.length == 1 && scanCallback != null) {
            scanCallback.onResultWithImage(rawResult[0].getText(), barcode);
        }
    }


    public void onPause() {
        pauseScanning();
    }

    public void onResume() {
        resumeScanning();
    }


    /**
     * Setting resultHandled first makes any result that still arrives get ignored. The surface
     * callback is removed only when no surface exists, so a later surfaceCreated cannot open the
     * camera while scanning is paused.
     */
    public void pauseScanning() {
        resultHandled = true;
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        if (inactivityTimer != null) {
            inactivityTimer.onPause();
        }
        cameraManager.closeDriver();
        viewfinderView.hideScanLine();

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
    }

    public void resumeScanning() {
        resultHandled = false;

        viewfinderView.hideScanLine();

        // Scanning is already running with an open camera, so nothing is rebuilt.
        if (captureHandler != null && cameraManager != null && cameraManager.isOpen()) {
            return;
        }

        // The stale handler is stopped and dropped so initCamera builds a fresh one.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
        }
        captureHandler = null;

        viewfinderView.setVisibility(VISIBLE);
        resultPointView.clearResultPoints();
        resultPointView.setVisibility(GONE);

        if (inactivityTimer != null) {
            inactivityTimer.onResume();
        }

        // Cleared so that the handler built by initCamera gets null formats and a null character
        // set.
        decodeFormats = null;
        characterSet = null;

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Failures are reported through onResult with a message, not through onError. An already open
     * camera returns early, which covers surfaceCreated arriving after resumeScanning has already
     * opened it.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (null == surfaceHolder) {
            reportError("初始化相机失败");
            return;
        }

        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // The driver must be open before the handler is built, because the handler's constructor
        // starts the preview and requests the first frame.
        try {
            cameraManager.openDriver(surfaceHolder, surfaceView);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (captureHandler == null) {
                captureHandler = new ScanSurfaceViewHandler(ScanSurfaceView.this, decodeFormats, null, characterSet, cameraManager);
            }
        } catch (Exception ioe) {
            Log.e(TAG, "open camera fail：" + ioe.toString());
            reportError("初始化相机失败");
        }
    }

    private void reportError(String message) {
        if (null != scanCallback) {
            scanCallback.onResult(message);
        }
    }

    /**
     * Stops the timer, the handler and the preview, then drops all references. Afterwards the view
     * cannot scan again, since pauseScanning and resumeScanning need the camera manager and the
     * surface view. Clearing scanConfig also clears the static config shared by every instance.
     */
    public void release() {
        if (null != inactivityTimer) {
            inactivityTimer.shutdown();
        }

        if (captureHandler != null) {
            captureHandler.release();
        }

        if (cameraManager != null) {
            cameraManager.stopPreview();
        }

        if (viewfinderView != null) {
            viewfinderView.releaseAnimation();
        }

        scanConfig = null;
        inactivityTimer = null;
        captureHandler = null;
        scanCallback = null;
        cameraManager = null;
        viewfinderView = null;
        surfaceView = null;
        decodeFormats = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Sizes the result-point overlay to the surface's new width and height so the drawn points
        // line up with the preview.
        ViewGroup.LayoutParams layoutParams = resultPointView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        resultPointView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag opens the camera at most once per surface, and resumeScanning uses it to decide
        // between opening now and waiting for this callback.
        if (!hasSurface) {
            hasSurface = true;

            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next resumeScanning registers the callback and waits for a new surface.
        hasSurface = false;
    }


}
