/*
 * Robolectric tests that drive the camera screens through whole flows. The photo manager's menu
 * launches the in-app camera for a named file, and the test creates the preview surface by hand so
 * the camera opens. It then feeds a generated JPEG into the picture callback and checks the
 * written file and its compressed copy by reading only their bounds. The card camera tests check
 * the result code and saved size after a capture, and the result code after cancelling.
 */
package com.beldavia.picture.activity;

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
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beldavia.picture.R;
import com.beldavia.picture.manager.PhotoManager;
import com.beldavia.picture.util.FileUtils2;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Runs on the JVM with Robolectric shadows standing in for the camera, surfaces, dialogs and
 * toasts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CameraActivitiesTest {

    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Camera and storage are granted up front, so the manager and camera screens take their
        // normal path instead of asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A solid JPEG of the given size; only its dimensions matter to the assertions.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The surface comes up, which opens the camera. */
    private static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Notifies a copy of the callback list, so callbacks added or removed during the calls do
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills `outWidth` and `outHeight` without decoding pixels; `decodeFile` then returns
        // null, which is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void inAppCameraPhotoComesBackCompressed() {
        PhotoManager manager = PhotoManager.initInstance(host);
        // Opens the source menu for the picture name "idcard", which becomes the file name
        // asserted below.
        manager.photoSelectDialog("idcard", 1);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_Camera).performClick();

        // The camera button must start `CameraActivity` for a result, under the request code later
        // passed to `getImageResultByData`, with the target path in "dirAndFile".
        ShadowActivity.IntentForResult take = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9990, take.requestCode);
        assertEquals(CameraActivity.class.getName(), take.intent.getComponent().getClassName());
        String expected = FileUtils2.getAppDataPath(app) + "/img/idcard.jpg";
        assertEquals(expected, take.intent.getStringExtra("dirAndFile"));

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, take.intent).setup().get();
        createSurface((SurfaceView) camera.findViewById(R.id.picture_camera_preview));
        // The preview must be running once the surface exists, before the shutter is pressed.
        assertTrue(shadowOf(camera.camera).isPreviewing());
        camera.findViewById(R.id.picture_camera_shutter).performClick();
        // the shadow camera delivers no picture data: the shot failed and the screen stays
        assertEquals("拍照失败,请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());

        // Calling the callback directly with a 1600x1200 JPEG plays the camera's part; the
        // activity must save it and finish with `RESULT_OK`.
        camera.pictureCallback.onPictureTaken(jpeg(1600, 1200), camera.camera);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(new File(expected).length() > 0);

        // Fitting into 800x800 keeps the aspect ratio: scale min(800/1600, 800/1200) = 0.5 turns
        // 1600x1200 into 800x600.
        String compressed = manager.getImageResultByData(9990, Activity.RESULT_OK, null, 800, 800, 70);
        BitmapFactory.Options size = bounds(compressed);
        assertEquals(800, size.outWidth);
        assertEquals(600, size.outHeight);
        // a later capture that the user cancels gives no picture, not the earlier one
        assertEquals("-1", manager.getImageResultByData(9990, Activity.RESULT_CANCELED, null, 800, 800, 70));
    }

    @Test
    public void cardCameraTakenGivesResultOneWithCroppedJpeg() {
        File target = new File(app.getFilesDir(), "card/front.jpg");
        CardCameraActivity card = Robolectric.buildActivity(CardCameraActivity.class,
                new Intent(app, CardCameraActivity.class).putExtra("dirAndFile", target.getAbsolutePath())).setup().get();
        createSurface((SurfaceView) card.findViewById(R.id.sView));
        assertTrue(card.previewing);

        // The shutter is triggered, then the picture is fed by hand as in the previous test.
        card.capture();
        card.pictureCallback.onPictureTaken(jpeg(640, 480), card.camera);

        assertTrue(card.isFinishing());
        // The card camera reports a taken picture with result code 1, not `RESULT_OK`.
        assertEquals(1, shadowOf(card).getResultCode());
        BitmapFactory.Options size = bounds(target.getAbsolutePath());
        // A 640x480 shot must be saved as 480x320.
        assertEquals(480, size.outWidth);
        assertEquals(320, size.outHeight);
    }

    @Test
    public void cardCameraCancelGivesResult321() {
        CardCameraActivity card = Robolectric.buildActivity(CardCameraActivity.class,
                new Intent(app, CardCameraActivity.class).putExtra("dirAndFile", app.getFilesDir() + "/card/back.jpg"))
                .setup().get();
        // Cancel is pressed without creating the surface, so this path needs no open camera.
        card.findViewById(R.id.cancel).performClick();

        assertTrue(card.isFinishing());
        // Cancelling must finish with result code 321.
        assertEquals(321, shadowOf(card).getResultCode());
    }
}
