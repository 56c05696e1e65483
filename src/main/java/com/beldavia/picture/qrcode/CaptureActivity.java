/*
 * Scans for a QR code by decoding camera preview frames one at a time. onCreate configures the
 * ZXing reader and starts a decode thread. surfaceCreated opens the camera through
 * CameraActivity.openBackCamera, starts the preview and asks for one frame. previewCallback hands
 * each frame to the decode thread. decode then posts back to the main thread, which either asks
 * for the next frame or finishes with the text. A new frame is only requested after the previous
 * one is decoded, so at most one frame is in flight. camera and previewing belong to the main
 * thread, while reader is used only on the decode thread.
 */
package com.beldavia.picture.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.beldavia.picture.R;
import com.beldavia.picture.activity.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner: the camera preview's frames are decoded one at a time on a worker thread until a
 * QR code is read. It finishes with RESULT_OK and the code's text in the "result" extra; back gives
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    /**
     * Key under which callers read the decoded text from the result Intent.
     */
    public static final String EXTRA_RESULT = "result";

    Camera camera;
    private boolean previewing;
    /**
     * Created and started in onCreate and quit in onDestroy; decodeHandler posts work to its
     * looper.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Brings decode results back to the main thread, where the camera is re-armed and the activity
     * finishes.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared across frames; its hints are set once in onCreate and its state is cleared after
     * every decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {
            final Camera.Size size = cam.getParameters().getPreviewSize();
            // A missing frame, size or handler asks for another frame instead of ending the
            // one-frame-at-a-time loop.
            if (data == null || size == null || decodeHandler == null) {
                requestFrame();
                return;
            }
            final int width = size.width;
            final int height = size.height;
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    decode(data, width, height);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_capture_activity);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are sought, text is read as UTF-8, and TRY_HARDER trades speed for more
        // successful reads per frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        // getLooper waits until the started thread has its looper, so the handler is ready before
        // the first frame arrives.
        decodeHandler = new Handler(decodeThread.getLooper());

        SurfaceView surfaceView = findViewById(R.id.picture_capture_preview);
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
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = CameraActivity.openBackCamera(this);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is applied only when listed, because setParameters rejects
            // unsupported modes.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Set before requestFrame, which does nothing unless previewing is true.
            previewing = true;
            requestFrame();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A one-shot callback delivers a single frame and then unregisters, so each decode cycle must
     * re-arm it here.
     */
    private void requestFrame() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** Runs on the decode thread; a QR code in any orientation is read from the luminance plane. */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Only the first width*height bytes are read, which is the luminance plane that leads
            // the camera's default NV21 preview format; the crop is the whole frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Runs on success and on failure, clearing the reader's per-decode state before the
            // next frame.
            reader.reset();
        }
        final String text = result == null ? null : result.getText();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once finishing, late results are dropped, so the camera is not re-armed and the
                // result is not set twice.
                if (isFinishing()) {
                    return;
                }
                if (text == null) {
                    // requestFrame does nothing once the camera has been released, so a frame
                    // still in flight after the surface is destroyed ends the loop.
                    requestFrame();
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera.
            camera.setOneShotPreviewCallback(null);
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
        releaseCamera();
        if (decodeThread != null) {
            // Quitting the looper drops decode jobs still queued; the camera is released first so
            // no new frames get posted.
            decodeThread.quit();
        }
        super.onDestroy();
    }
}
