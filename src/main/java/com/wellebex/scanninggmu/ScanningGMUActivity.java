/*
 * Builds a single-code scan page. onSetContentView reads the input parameters, builds a
 * GMUScanConfig for the surface view, routes both result callbacks to deliver, places the scan box
 * once the page has a size, and asks for the camera permission where the platform needs it.
 * deliver uses the delivered flag so the static callback is called at most once before the page
 * finishes, and onResume does not restart scanning afterwards. The lifecycle methods pause, resume
 * and release the surface view, and a refused permission is delivered as the CAMERA_DENIED text.
 */
package com.wellebex.scanninggmu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.scanninggmu.fullscreenmode.callback.OnScanCallback;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;
import com.wellebex.scanninggmu.fullscreenmode.view.ScanSurfaceView;

import org.json.JSONObject;

/**
 * The framed scan page ("gmu://barcode"): the camera picture with a square scan box whose side
 * (sideLength, a share of the page width) and centre (offsetX/offsetY, shares of the page) come
 * from the input parameters. One code is read; its text, or the camera error, goes to the callback
 * and the page closes. navigationbar.show "false" hides the header.
 */
public class ScanningGMUActivity extends PageBaseActivity {

    /**
     * Only this code is handled in onRequestPermissionsResult; other request codes are left to the
     * base class.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 10021;
    private static final String CAMERA_DENIED = "初始化相机失败,相机权限被拒绝";

    /**
     * Static, so it is shared by every instance and outlives the page; nothing here clears it.
     */
    private static IScanningGMUCallback scanCallback;

    private ScanSurfaceView scanSurfaceView;
    private View scanBox;
    private TextView scanTip;
    /**
     * Set by the first deliver; it blocks later results and any resume of scanning.
     */
    private boolean delivered;

    /** Static, so set it before the page opens. */
    public static void setScanningResultCallback(IScanningGMUCallback callback) {
        scanCallback = callback;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(context, R.layout.scanning_gmu_activity, container);
        // A missing parameter object becomes an empty one, so every opt call below falls back to
        // its default.
        JSONObject params = getGMUInputParam() == null ? new JSONObject() : getGMUInputParam();
        JSONObject navigationBar = params.optJSONObject("navigationbar");
        if (navigationBar != null && "false".equals(navigationBar.optString("show"))) {
            getHeader().setVisibility(View.GONE);
        }

        // Framed, single-code scanning with no result points is fixed; scanType and scanTip only
        // override the builder when they are non-empty.
        GMUScanConfig.Builder builder = new GMUScanConfig.Builder()
                .setFullScreenScan(false)
                .setSupportMultiQRCode(false)
                .setShowResultPoint(false);
        if (!TextUtils.isEmpty(params.optString("scanType"))) {
            builder.setScanType(params.optString("scanType"));
        }
        if (!TextUtils.isEmpty(params.optString("scanTip"))) {
            builder.setScanHintText(params.optString("scanTip"));
        }
        GMUScanConfig config = builder.build();

        scanSurfaceView = findViewById(R.id.scan_surface_view);
        scanSurfaceView.initWithActivity(this);
        scanSurfaceView.setScanConfig(config);
        scanSurfaceView.setOnScanCallback(new OnScanCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(String content) {
                deliver(content);
            }

            @Override
            public void onResultWithImage(String content, Bitmap bitmap) {
                // The image is not used; this result is treated the same as onResult.
                deliver(content);
            }

            @Override
            public void onError() {
            }
        });
        scanBox = findViewById(R.id.scan_box);
        scanTip = findViewById(R.id.txt_scan_box_tip);
        scanTip.setText(config.getScanHintText());
        placeScanBox(findViewById(R.id.scan_root), params);

        // Below API 23 the permission is granted at install, so no request is made; otherwise
        // scanning is started from onRequestPermissionsResult once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /** Sizes and places the box (and the tip under it) once the page has its size. */
    private void placeScanBox(final View root, JSONObject params) {
        // With the defaults on a 1080x1920 page the box is 810 square, left 540-405=135 and top
        // 960-405=555, which centres it.
        final double side = params.optDouble("sideLength", 0.75);
        final double offsetX = params.optDouble("offsetX", 0.5);
        final double offsetY = params.optDouble("offsetY", 0.5);
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                int size = (int) (width * side);
                FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) scanBox.getLayoutParams();
                // Clamped to stay on the page: with offsetX 0.9 on the same page, 972-405=567 is
                // cut to 1080-810=270.
                int boxLeft = Math.max(0, Math.min(width - size, (int) (width * offsetX) - size / 2));
                int boxTop = Math.max(0, Math.min(height - size, (int) (height * offsetY) - size / 2));
                // Returning when nothing changed stops the loop, because setLayoutParams causes
                // another layout that calls this listener again.
                if (box.width == size && box.leftMargin == boxLeft && box.topMargin == boxTop) {
                    return;
                }
                box.width = size;
                box.height = size;
                box.leftMargin = boxLeft;
                box.topMargin = boxTop;
                scanBox.setLayoutParams(box);
                FrameLayout.LayoutParams tip = (FrameLayout.LayoutParams) scanTip.getLayoutParams();
                // The tip is placed 16dp below the bottom edge of the box.
                tip.topMargin = boxTop + size + GmuUtils.dip2px(ScanningGMUActivity.this, 16);
                scanTip.setLayoutParams(tip);
            }
        });
    }

    private void deliver(String text) {
        // A second result, or a denial after a result, would otherwise reach the callback again.
        if (delivered) {
            return;
        }
        delivered = true;
        if (scanCallback != null) {
            scanCallback.scanResultCallback(text);
        }
        // The page closes even when no callback is set.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No resume once a result has been delivered, since the page is already finishing.
        if (scanSurfaceView != null && !delivered) {
            scanSurfaceView.resumeScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning is only paused once the camera manager exists.
        if (scanSurfaceView != null && scanSurfaceView.getCameraManager() != null) {
            scanSurfaceView.pauseScanning();
        }
    }

    @Override
    protected void onDestroy() {
        if (scanSurfaceView != null) {
            scanSurfaceView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults counts as a denial: the error text is delivered and the page
        // closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanSurfaceView.resumeScanning();
        } else {
            Toast.makeText(this, CAMERA_DENIED, Toast.LENGTH_SHORT).show();
            deliver(CAMERA_DENIED);
        }
    }
}
