/*
 * Robolectric tests of `PhotoManager`'s entry points: gallery pick, denied permissions, QR
 * scanning and the handwriting pad. Each test starts a flow from a host activity and plays the
 * other side itself, using a content-resolver stream, synthetic camera frames or touch events. It
 * then reads the outcome back through `getImageResultByData`, `getResultByData` or the write-pad
 * listener. Helpers build JPEG and NV21 data and wait for background work by pumping the main
 * looper.
 */
package com.beldavia.picture.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.beldavia.picture.R;
import com.beldavia.picture.qrcode.CaptureActivity;
import com.beldavia.picture.write.WritePadDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoManagerTest {

    private Application app;
    private Activity host;
    private PhotoManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new host and manager per test, so started intents and permission requests seen by the
        // shadows come only from that test.
        manager = PhotoManager.initInstance(host);
    }

    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fill color does not matter; only the dimensions are checked.
        bitmap.eraseColor(0xFF3366AA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are decoded; the returned bitmap is null and ignored.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void galleryPickGivesCompressedImagePath() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // `libPicture` returns the request code it started the pick with, and the started intent
        // must carry the same code.
        assertEquals(9991, manager.libPicture());
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(9991, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/77");
        // Robolectric's content resolver serves this stream for the URI, standing in for the
        // gallery's image.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(1200, 900)));
        // A 1200x900 image fitted into 600x600 scales by 0.5, so the saved copy must be 600x450.
        String path = manager.getImageResultByData(9991, Activity.RESULT_OK, new Intent().setData(picked), 600, 600, 80);

        assertTrue(path, new File(path).isFile());
        BitmapFactory.Options size = bounds(path);
        assertEquals(600, size.outWidth);
        assertEquals(450, size.outHeight);
    }

    @Test
    public void missingPermissionRequestsItAndReturnsMinusOne() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // With permissions denied, each starter returns −1 and requests permissions under its own
        // code, which the following assertion reads.
        assertEquals(-1, manager.takePicture(app.getFilesDir() + "/img/a.jpg", 0));
        assertEquals(7702, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(-1, manager.libPicture());
        assertEquals(7703, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(-1, manager.qrCode());
        assertEquals(7704, shadowOf(host).getLastRequestedPermission().requestCode);
        // With no data the gallery result comes back as the string "-1".
        assertEquals("-1", manager.getImageResultByData(9991, Activity.RESULT_OK, null, 100, 100, 80));
    }

    @Test
    public void qrCodeScanGivesTheCodeText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(9992, manager.qrCode());
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan screen is built from the intent the manager started.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        SurfaceView preview = capture.findViewById(R.id.picture_capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Creating the surface opens the camera; a copy is iterated so callback changes during the
        // calls are harmless.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // Frames are built at the preview size the activity configured, so their byte length
        // matches what the decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A blank frame comes first, so the scanner must stay open when a frame holds no code.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
        CountDownLatch decoded = new CountDownLatch(1);
        // A handler runs its messages in order, so the latch fires only after work posted to the
        // decode handler before this message.
        ReflectionHelpers.<Handler>getField(capture, "decodeHandler").post(decoded::countDown);
        assertTrue(decoded.await(10, TimeUnit.SECONDS));
        // Runs everything queued on the main thread, so a result from the blank frame would
        // already have been handled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(capture.isFinishing());
        // The frame with a QR code must finish the activity; `waitFor` keeps pumping the main
        // looper until it does.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "ACCOUNT:8800123"));
        waitFor(capture::isFinishing);

        ShadowActivity shadow = shadowOf(capture);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The decoded text must come back unchanged through `getResultByData`.
        assertEquals("ACCOUNT:8800123", manager.getResultByData(9992, shadow.getResultCode(), shadow.getResultIntent()));
    }

    @Test
    public void handwritingPadGivesAnImage() throws Exception {
        List<String> written = new ArrayList<>();
        manager.setWritePadResult(written::add);
        // With "sign" and 2 the menu must show the write button, which the next assertions check.
        manager.photoSelectDialog("sign", 2);
        Dialog menu = ShadowDialog.getLatestDialog();
        View write = menu.findViewById(R.id.btn_write);
        assertEquals(View.VISIBLE, write.getVisibility());
        write.performClick();

        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad instanceof WritePadDialog);
        // Opening the pad must close the menu.
        assertFalse(menu.isShowing());
        // The drawing view is the first child of the pad's container.
        View padView = ((ViewGroup) pad.findViewById(R.id.picture_write_pad_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down, move, up stroke gives the pad something drawn before it is saved.
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 40, 0));
        pad.findViewById(R.id.picture_write_pad_ok).performClick();

        // Confirming must hand exactly one PNG path to the listener, with a readable image, and
        // close the pad.
        assertEquals(1, written.size());
        assertTrue(written.get(0).endsWith(".png"));
        assertTrue(bounds(written.get(0)).outWidth > 0);
        assertFalse(pad.isShowing());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds by failing the assertion below.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Sleeping lets background threads progress, and idling runs whatever they posted to
            // the main thread before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An NV21 frame: white with the QR code of text in the middle (none when text is null). */
    static byte[] frame(int width, int height, String text) throws Exception {
        // NV21 layout: width × height luma bytes, then half as many interleaved chroma bytes;
        // 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 255 is white, and chroma 128 is neutral, so the frame has no color.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (text != null) {
            // The code square leaves 20 pixels on each side of the shorter dimension; a height of
            // 480 gives a side of 440.
            int side = Math.min(width, height) - 40;
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (matrix.get(x, y)) {
                        // Dark modules become luma 0 inside the centered square; the index is
                        // row-major in the luma plane.
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
