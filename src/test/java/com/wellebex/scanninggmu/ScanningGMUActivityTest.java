/*
 * Drives the framed, non-full-screen scanner end to end. The shared controller is configured and
 * started from a plain host activity, and the test rebuilds the GMU page from the intent that
 * launch recorded. It checks that the scan box is sized and placed from the side length and
 * offsets. It then feeds one synthetic camera frame and checks that its code reaches the callback
 * and the page finishes. Camera start, frame building and polling come from
 * FullScreenScanningTest.
 */
package com.wellebex.scanninggmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.scanninggmu.JSAPI.LightJSAPI;
import com.wellebex.scanninggmu.fullscreenmode.HLFullScreenScanningViewController;
import com.wellebex.scanninggmu.fullscreenmode.view.ScanSurfaceView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.wellebex.scanninggmu.fullscreenmode.FullScreenScanningTest.frameWithCodes;
import static com.wellebex.scanninggmu.fullscreenmode.FullScreenScanningTest.startCamera;
import static com.wellebex.scanninggmu.fullscreenmode.FullScreenScanningTest.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScanningGMUActivityTest {

    /**
     * Filled by the scanning callback; JUnit makes a new instance per test, so it starts empty.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void framedScannerPlacesItsBoxAndReturnsTheCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HybridCore.initHybridFramework(app);
        // Granted before the page is built so it can open the camera without asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        HLFullScreenScanningViewController controller = HLFullScreenScanningViewController.getInstance();
        controller.setFullScreen(false);
        controller.setScanType(HLFullScreenScanningViewController.ScanType.scanQR);
        controller.setScanTip("请扫描合同二维码");
        controller.setSideLength(0.5f);
        controller.setOffsetX(0.5f);
        controller.setOffsetY(0.4f);
        controller.setScanningResultCallback(results::add);
        controller.startScanning(host);

        // startScanning only records the launch on the host's shadow; the page is built from that
        // intent below.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("gmu://barcode", started.getDataString());
        JSONObject input = ((GmuConfig) started.getParcelableExtra(GmuManager.BUNDLE_KEY_GMU_CONFIG)).getInputParams();
        assertEquals("true", input.getString(LightJSAPI.JSON_KEY_START_FROM_JS));
        ScanningGMUActivity page = Robolectric.buildActivity(ScanningGMUActivity.class, started).setup().get();
        // Runs work queued on the main looper so any layout work queued during setup has run
        // before sizes are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, page.getHeader().getVisibility());
        assertEquals("请扫描合同二维码", ((TextView) page.findViewById(R.id.txt_scan_box_tip)).getText().toString());
        View root = page.findViewById(R.id.scan_root);
        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) page.findViewById(R.id.scan_box).getLayoutParams();
        assertTrue(root.getWidth() > 0);
        // Side length 0.5 makes the box half the root width: a 480-pixel root gives a 240-pixel
        // box.
        assertEquals(root.getWidth() / 2, box.width);
        // Offset Y 0.4 puts the box centre at 40% of the root height: an 800-pixel root and a
        // 240-pixel box give a top margin of 320 − 120 = 200.
        assertEquals((int) (root.getHeight() * 0.4) - box.height / 2, box.topMargin);

        Camera camera = startCamera((ScanSurfaceView) page.findViewById(R.id.scan_surface_view));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's own preview size so its NV21 buffer length matches
        // the preview frames.
        shadowOf(camera).invokePreviewCallback(frameWithCodes(size.width, size.height, "CONTRACT-7"));
        // The result arrives asynchronously, so the test polls until the callback has fired.
        waitFor(() -> !results.isEmpty());

        assertEquals("[CONTRACT-7]", results.toString());
        assertTrue(page.isFinishing());
    }
}
