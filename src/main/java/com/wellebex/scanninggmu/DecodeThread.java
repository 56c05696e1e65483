/*
 * Decodes camera preview frames with ZXing on its own looper thread. run() creates the handler and
 * opens a latch, so getHandler, called from another thread, blocks until the handler exists. A
 * frame then passes through an optional rotation, hints built once on the first frame, the decode
 * itself and a reply to the surface view's capture handler. surfaceView is volatile so that
 * release() from another thread makes later frames return early; hints is only touched on this
 * thread.
 */
package com.wellebex.scanninggmu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.wellebex.scanninggmu.fullscreenmode.camera.MultiCodeCameraManager;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;
import com.wellebex.scanninggmu.fullscreenmode.utils.ZXingUtils;
import com.wellebex.scanninggmu.fullscreenmode.view.ScanSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames. Its handler takes R.id.decode (obj: the frame bytes,
 * arg1/arg2: width and height in sensor orientation) and R.id.quit; each frame is answered to the
 * surface's capture handler with R.id.decode_succeeded (obj: the codes, data: a greyscale thumbnail
 * and its scale) or R.id.decode_failed.
 */
public final class DecodeThread extends Thread {

    /**
     * Bundle keys under which a successful reply carries the JPEG thumbnail bytes and its width
     * ratio to the decoded frame.
     */
    public static final String BARCODE_BITMAP = "barcode_bitmap";
    public static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private volatile ScanSurfaceView surfaceView;
    private final Collection<BarcodeFormat> decodeFormats;
    private final Map<DecodeHintType, ?> baseHints;
    private final String characterSet;
    private final ResultPointCallback resultPointCallback;
    private Map<DecodeHintType, Object> hints;
    private Handler handler;
    /**
     * Count of one, released in run only after the handler is assigned; a getHandler call before
     * start() waits until the thread has run that far.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    public DecodeThread(ScanSurfaceView surfaceView, Collection<BarcodeFormat> decodeFormats,
                        Map<DecodeHintType, ?> baseHints, String characterSet,
                        ResultPointCallback resultPointCallback) {
        // A daemon thread does not keep the VM alive if the loop is never quit.
        super("scan-decode");
        setDaemon(true);
        this.surfaceView = surfaceView;
        this.decodeFormats = decodeFormats;
        this.baseHints = baseHints;
        this.characterSet = characterSet;
        this.resultPointCallback = resultPointCallback;
    }

    /** Waits until the thread's handler exists. */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the handler is returned as it stands, which
            // may still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is built on Looper.myLooper().
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    /** Stops the loop (if still running) and lets go of the surface. */
    public void release() {
        // Cleared first, so a frame already taken from the queue finds no view and returns without
        // replying.
        surfaceView = null;
        Handler h = handler;
        if (h != null) {
            // Quitting the looper drops any frames still queued.
            h.getLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        ScanSurfaceView view = surfaceView;
        if (view == null || data == null) {
            return;
        }
        MultiCodeCameraManager cameraManager = view.getCameraManager();
        // Without a camera manager the orientation is taken as 0 and the frame is not rotated.
        int orientation = cameraManager == null ? 0 : cameraManager.getDisplayOrientation();
        // Only 90 and 270 rotate, since 180 % 180 is 0. A 640x480 frame at 90 becomes a 480-wide,
        // 640-high buffer, and width and height are swapped to match.
        if (orientation % 180 != 0) {
            data = rotate(data, width, height, orientation == 90);
            int w = width;
            width = height;
            height = w;
        }
        GMUScanConfig config = view.getScanConfig();
        // Built once and cached: the formats are decodeFormats when it is non-empty, otherwise
        // those for the config's scan type. Later config changes do not reach the hints.
        if (hints == null) {
            Collection<BarcodeFormat> formats = decodeFormats != null && !decodeFormats.isEmpty()
                    ? decodeFormats : ZXingUtils.formatsFor(config == null ? null : config.getScanType());
            hints = ZXingUtils.buildHints(formats, baseHints, characterSet);
            if (resultPointCallback != null) {
                hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
            }
        }
        // The whole frame is the crop area, and only its first width*height bytes (the luminance
        // plane) are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        // Multiple codes are looked for when there is no config, or when the config allows it.
        Result[] results = ZXingUtils.decode(source, hints, config == null || config.isSupportMultiQRCode());

        Handler target = view.getCaptureHandler();
        // With no capture handler the frame is dropped without any reply.
        if (target == null) {
            return;
        }
        if (results.length > 0) {
            Message message = Message.obtain(target, R.id.decode_succeeded, results);
            Bundle bundle = new Bundle();
            int[] pixels = source.renderThumbnail();
            int thumbWidth = source.getThumbnailWidth();
            int thumbHeight = source.getThumbnailHeight();
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            bundle.putByteArray(BARCODE_BITMAP, out.toByteArray());
            // The ratio of thumbnail width to frame width, e.g. a 240-wide thumbnail of a 480-wide
            // frame gives 0.5, letting result points be scaled onto the thumbnail.
            bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbWidth / source.getWidth());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(target, R.id.decode_failed).sendToTarget();
        }
    }

    /** The luminance plane turned a quarter clockwise (or anticlockwise), as the screen shows it. */
    private static byte[] rotate(byte[] data, int width, int height, boolean clockwise) {
        // Only the luminance plane is kept; that is all the luminance source reads.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The rotated image is height wide. For width 4 and height 2, pixel (0,0) goes to
                // index 0*2+1=1, the right end of the top row, when clockwise, and to index
                // 3*2+0=6, the left end of the bottom row, when anticlockwise.
                int target = clockwise ? x * height + (height - 1 - y) : (width - 1 - x) * height + y;
                rotated[target] = data[y * width + x];
            }
        }
        return rotated;
    }
}
