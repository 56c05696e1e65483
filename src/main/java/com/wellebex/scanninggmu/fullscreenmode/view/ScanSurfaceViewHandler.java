/*
 * Runs the frame-decoding loop on the thread whose Looper created this handler, working with a
 * decode thread started in the constructor. Each cycle asks the camera manager for one preview
 * frame, sent to the decode thread as R.id.decode. A decode_failed reply requests the next frame
 * at once. A decode_succeeded reply passes the results to the surface view and then tries to
 * restart. Only the SUCCESS state leads to a new request, and quitSynchronously sets DONE to end
 * the loop.
 */
package com.wellebex.scanninggmu.fullscreenmode.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellebex.scanninggmu.DecodeThread;
import com.wellebex.scanninggmu.R;
import com.wellebex.scanninggmu.fullscreenmode.camera.MultiCodeCameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Map;

public final class ScanSurfaceViewHandler extends Handler {

    private DecodeThread decodeThread;
    private State state;
    private MultiCodeCameraManager cameraManager;
    private ScanSurfaceView surfaceView;

    /**
     * Starts the preview and the first decode request, so the camera driver must already be open.
     * State begins at SUCCESS only so that restartPreviewAndDecode will fire.
     */
    public ScanSurfaceViewHandler(ScanSurfaceView surfaceView,
                                  Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet,
                                  MultiCodeCameraManager cameraManager) {
        this.surfaceView = surfaceView;
        decodeThread = new DecodeThread(surfaceView, decodeFormats, baseHints, characterSet, null);
        decodeThread.start();
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();

        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();

            Bitmap barcode = null;
            // These defaults apply when there is no bundle; if a bundle lacks the scale key,
            // getFloat returns 0.
            float scaleFactor = 1.0f;
            if (bundle != null) {
                byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
                if (compressedBitmap != null) {
                    // The bundle carries a compressed image, which is decoded and then copied into
                    // a mutable ARGB_8888 bitmap.
                    barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                    // Mutable copy:
                    barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
                }
                scaleFactor = bundle.getFloat("barcode_scaled_factor");
            }

            surfaceView.handleDecodeResult((Result[]) message.obj, barcode, scaleFactor);
            // When handleDecodeResult acted on this result, it paused the view, which set DONE
            // here, so this call requests no new frame.
            restartPreviewAndDecode();


        } else if (message.what == R.id.decode_failed) {
            // We're decoding as fast as possible, so when one decode fails,
            // start another.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // Tells the decode thread to quit and waits up to 500 ms for it. Pending replies are then
        // removed so none reaches the view after shutdown.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            surfaceView.getViewfinderView().showScanLine();
        }
    }

    /**
     * Drops every pending message and the view reference; unlike quitSynchronously, it does not
     * stop the preview.
     */
    public void release() {
        removeCallbacksAndMessages(null);
        surfaceView = null;
        decodeThread.release();
        decodeThread = null;
    }

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

}
