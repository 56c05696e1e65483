/*
 * Exercises the full-screen scanner through the same shared controller. openScanner applies the
 * settings, checks that the launch URI resolves to FullScreenScanActivity and builds that page.
 * The tests cover the shown settings, a picked album image with and without a code, a refused
 * camera permission, and a camera frame holding two codes. Its public static helpers open the
 * camera through the fake surface, poll while idling the main looper, and build NV21 frames;
 * ScanningGMUActivityTest reuses them.
 */
package com.wellebex.scanninggmu.fullscreenmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.scanninggmu.R;
import com.wellebex.scanninggmu.fullscreenmode.camera.open.OpenCamera;
import com.wellebex.scanninggmu.fullscreenmode.view.FullScreenScanActivity;
import com.wellebex.scanninggmu.fullscreenmode.view.ScanSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FullScreenScanningTest {

    private Application app;
    private Activity host;
    /**
     * Collects callback results for the current test only, since each test gets a new instance.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Each test starts with the hybrid framework initialised and a fresh host activity to launch
     * from.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HybridCore.initHybridFramework(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The controller's settings open the full-screen scanner, which shows them. */
    private FullScreenScanActivity openScanner(String tip, boolean photoButton) {
        HLFullScreenScanningViewController controller = HLFullScreenScanningViewController.getInstance();
        controller.setFullScreen(true);
        controller.setScanType(HLFullScreenScanningViewController.ScanType.scanQR);
        controller.setScanTip(tip);
        controller.setShowPhotoButton(photoButton);
        controller.setShowTorch(false);
        controller.setScanningResultCallback(results::add);
        controller.startScanning(host);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("gmu://fullscreenbarcode", started.getDataString());
        // Resolving through the package manager proves the manifest maps this URI to
        // FullScreenScanActivity, not just that some intent was sent.
        assertEquals(FullScreenScanActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        ActivityController<FullScreenScanActivity> page = Robolectric.buildActivity(FullScreenScanActivity.class, started);
        return page.setup().get();
    }

    @Test
    public void controllerOpensFullScreenScannerWithItsSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FullScreenScanActivity page = openScanner("对准二维码", false);

        assertEquals("对准二维码", ((TextView) page.findViewById(R.id.txt_scan_tip)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.btn_photo).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_default_menu).getVisibility());
        assertEquals(View.GONE, page.getHeader().getVisibility());
    }

    @Test
    public void albumImageWithQrCodeIsDecodedForTheCallback() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullScreenScanActivity page = openScanner("扫码", true);
        // A 300-pixel QR image is written as a PNG to the cache directory so the pick result can
        // point to it by file URI.
        File image = writePng(qrBitmap("https://example.test/pay?id=42", 300), "qr.png");

        page.findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // No picker runs here, so the test hands the page a RESULT_OK reply carrying the image
        // URI.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // The image decodes asynchronously; poll until the callback has a value.
        waitFor(() -> !results.isEmpty());
        assertEquals("https://example.test/pay?id=42", results.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void albumImageWithoutCodeShowsMessageAndKeepsPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullScreenScanActivity page = openScanner("扫码", true);
        // An all-white 200×200 image carries no code, so the page shows a toast and stays open.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        File image = writePng(blank, "blank.png");

        page.findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        waitFor(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void refusedCameraPermissionComesBackAsErrorText() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FullScreenScanActivity page = openScanner("扫码", true);

        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Nothing answers the permission request here, so the test delivers the denial to the
        // page's handler itself.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // The denial reaches the callback as a single error string, and the page closes.
        assertEquals("[初始化相机失败,相机权限被拒绝]", results.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cameraFrameWithTwoCodesWaitsForTheUserToTapOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FullScreenScanActivity page = openScanner("扫码", true);
        ScanSurfaceView scanView = page.findViewById(R.id.scan_surface_view);
        Camera camera = startCamera(scanView);

        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frameWithCodes(size.width, size.height, "CODE-LEFT", "CODE-RIGHT");
        // Both codes arrive in one preview frame; the page shows a marker view per code instead of
        // calling back.
        shadowOf(camera).invokePreviewCallback(frame);
        View pointView = page.findViewById(R.id.result_point_view);
        waitFor(() -> pointView.getVisibility() == View.VISIBLE);

        assertTrue(results.isEmpty());
        // Markers are found by content description, which carries each code's text.
        View right = findByDescription((ViewGroup) pointView, "CODE-RIGHT");
        assertNotNull(findByDescription((ViewGroup) pointView, "CODE-LEFT"));
        right.performClick();
        // Advances the main-looper clock by 300 ms so work delayed after the tap runs before the
        // callback is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("[CODE-RIGHT]", results.toString());
        assertTrue(page.isFinishing());
    }

    /** Lets the surface come up, which opens the camera and starts the decode loop. */
    public static Camera startCamera(ScanSurfaceView scanView) {
        View preview = scanView.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) preview).getFakeSurfaceHolder();
        // The callback list is copied first, so callbacks that add or remove holders during
        // surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The opened camera is read by reflection from the camera manager's openCamera field,
        // because the test needs it to push preview frames.
        OpenCamera open = ReflectionHelpers.getField(scanView.getCameraManager(), "openCamera");
        return open.getCamera();
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper each round so results posted
     * from background threads are delivered. Once the deadline passes, the assertion fails with
     * "timed out".
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search that returns the first descendant whose content description equals the
     * text, or null. A missing description counts as empty, so an empty search text matches such
     * views.
     */
    static View findByDescription(ViewGroup group, String description) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (description.contentEquals(child.getContentDescription() == null ? "" : child.getContentDescription())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findByDescription((ViewGroup) child, description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Renders a QR code as an ARGB bitmap: dark modules black, the rest white, stored row by row
     * at index y * side + x.
     */
    static Bitmap qrBitmap(String text, int side) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                pixels[y * side + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    }

    /**
     * PNG is lossless, so the quality argument has no effect on the written image.
     */
    private File writePng(Bitmap bitmap, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** An NV21 preview frame: the codes side by side on white, grey chroma. */
    public static byte[] frameWithCodes(int width, int height, String... texts) throws Exception {
        // NV21 holds a full-size luma plane followed by chroma of half that size: 640×480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 255 makes a white background.
        java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
        // Chroma 128 is neutral, so the frame is greyscale.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Each code gets an equal-width column, and side keeps a 20-pixel margin: two codes in
        // 640×480 give cells of 320 and sides of min(300, 460) = 300.
        int cell = width / texts.length;
        int side = Math.min(cell - 20, height - 20);
        for (int i = 0; i < texts.length; i++) {
            BitMatrix matrix = new QRCodeWriter().encode(texts[i], BarcodeFormat.QR_CODE, side, side);
            // Centres the code in its column and in the frame: with the numbers above, i = 1 gives
            // left = 320 + 10 = 330 and top = (480 − 300) / 2 = 90.
            int left = i * cell + (cell - side) / 2;
            int top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (matrix.get(x, y)) {
                        // Only luma is written; a dark module becomes 0, black.
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
