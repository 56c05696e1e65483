/*
 * Hosts the scanning page: it inflates the layout, builds a GMUScanConfig from the page input,
 * wires the surface view's scan events and the action menu, and requests camera permission. When
 * the torch control is enabled, it also follows the light sensor to show or hide the light button.
 * A result, whether from a live scan or from an album image decoded on a worker thread, goes to
 * the static IScanningGMUCallback, and the page then closes through the HybridCore page manager.
 * onResume and onPause resume and pause scanning, while onDestroy releases the surface view, stops
 * the sensor and drops pending delayed work.
 */
package com.wellebex.scanninggmu.fullscreenmode.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.scanninggmu.IScanningGMUCallback;
import com.wellebex.scanninggmu.R;
import com.wellebex.scanninggmu.fullscreenmode.callback.LightSensorCallback;
import com.wellebex.scanninggmu.fullscreenmode.callback.OnScanCallback;
import com.wellebex.scanninggmu.fullscreenmode.manager.LightSensorManager;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;
import com.wellebex.scanninggmu.fullscreenmode.utils.ImageUtils;
import com.wellebex.scanninggmu.fullscreenmode.utils.ZXingUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FullScreenScanActivity extends PageBaseActivity {

    private static WeakReference<FullScreenScanActivity> instance;

    //当前Activity的扫描码回调
    private static IScanningGMUCallback scanCallback;

    // 当前界面的扫码配置信息
    private static GMUScanConfig scanConfig;

    //TAG
    private static final String TAG = "FullScreenScanActivity";

    /**
     * Matched in onActivityResult. Only this request code together with RESULT_OK leads to
     * decoding.
     */
    private static final int REQUEST_PICK_IMAGE = 10010;

    //相机权限的处理
    private static final int REQUEST_CAMERA_PERMISSION = 10011;

    //开启SDCard的读写权限申请
    private static final int REQUEST_STORAGE_PERMISSION = 10012;

    private Context context;

    private View fakeStatusBar;

    private ScanSurfaceView scanSurfaceView;

    private ScanActionMenuView actionMenuView;

    /**
     * Main-thread handler for the delayed result posting. onDestroy clears it, so a queued result
     * does not run after the page is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //闪光灯是否开启
    private boolean torchOn = false;
    /**
     * Set only when the torch control is enabled, hence the null check in onDestroy.
     */
    private LightSensorManager lightSensorManager;

    /**
     * Static, so the callback outlives this activity and is used by any later instance until
     * replaced. It must be set before a result arrives, or results only close the page.
     */
    public static void setScanningResultCallback(IScanningGMUCallback scanningGMUCallback) {
        scanCallback = scanningGMUCallback;
    }


    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(context, R.layout.scanning_gmu_full_activity, mLayout.getContent());
        instance = new WeakReference<>(this);
        this.context = context;
        // The order matters. initViews must run first because initScanConfig passes the config to
        // the surface and menu views. initLightSensor reads the static scanConfig that
        // initScanConfig has just built.
        initViews();
        initScanConfig();
        initLightSensor();
        //动态权限申请
        requestCameraPermission();
    }

    @Override
    protected void onInitPage() {
        getHeader().setVisibility(View.GONE);
        getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
    }

    /**
     * Runs only when the torch control is enabled. onLightNormal swaps the light button for the scan
     * tip unless the torch is on, so the off button stays reachable. onLightLow brings the
     * light controls back.
     */
    private void initLightSensor() {
        if (scanConfig != null && scanConfig.isShowLightController()) {
            lightSensorManager = LightSensorManager.getInstance();
            lightSensorManager.setCallback(new LightSensorCallback() {
                @Override
                public void onLightNormal() {
                    if (!torchOn) {
                        hideActionMenu();
                    }
                }

                @Override
                public void onLightLow() {
                    showActionMenu();
                }
            });
            // start takes the application context from this activity. If the singleton is already
            // started, the call changes nothing, but the callback above has still been replaced.
            lightSensorManager.start(this);
        }
    }

    /**
     * Below API 23 the camera permission is granted at install time, so nothing is requested. When
     * the permission is already held, scanning relies on onResume alone.
     */
    private void requestCameraPermission() {
        //判断当前版本,安卓6.0或高于6.0安卓，需要动态权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //未申请
            if (this.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                //主动申请权限
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    private void initViews() {
        fakeStatusBar = findViewById(R.id.fakeStatusBar);
        //初始化UI资源
        scanSurfaceView = findViewById(R.id.scan_surface_view);
        scanSurfaceView.initWithActivity(this);
        scanSurfaceView.setOnScanCallback(new OnScanCallback() {
            @Override
            public void onResultWithImage(final String result, Bitmap bitmap) {
                // The image result is returned 200 ms later on the main thread. The bitmap is not
                // used here.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        returnDecodedResult(result);
                    }
                }, 200);
            }

            @Override
            public void onCancel() {
                // A cancelled scan hides the whole action menu, and an error shows it again.
                actionMenuView.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                actionMenuView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(final String result) {
                // A plain-text result is returned at once, unlike onResultWithImage, which waits
                // 200 ms.
                returnScanResult(result);
            }
        });
        actionMenuView = findViewById(R.id.action_menu_view);
        actionMenuView.setOnScanActionMenuListener(new ScanActionMenuView.OnScanActionMenuListener() {

            @Override
            public void onBackClick() {
                closePage();
            }

            @Override
            public void onLightClick() {
                // Toggles the torch. Turning it off also calls hideActionMenu, so in normal light
                // the scan tip replaces the light button, just as onLightNormal would have done.
                if (torchOn) {
                    turnTorchOff();
                    hideActionMenu();
                } else {
                    turnTorchOn();
                }
            }

            @Override
            public void onPhotoClick() {
                getImageFromAlbum();
            }
        });
    }


    /**
     * Turns the torch on through the surface view's camera manager. torchOn tracks torch
     * state, and the guard makes repeated calls no-ops.
     */
    private void turnTorchOn() {
        if (!torchOn) {
            torchOn = true;
            scanSurfaceView.getCameraManager().openTorch();
            actionMenuView.showTorchOn();
        }
    }

    /**
     * No-op when the torch is already off, so closePage can call it whatever the torch state.
     */
    private void turnTorchOff() {
        if (torchOn) {
            torchOn = false;
            scanSurfaceView.getCameraManager().closeTorch();
            actionMenuView.showTorchOff();
        }
    }

    /**
     * Both helpers first check the light button's visibility, so repeated sensor events do not
     * re-apply the same view change.
     */
    private void showActionMenu() {
        if (!actionMenuView.isLightButtonVisible()) {
            actionMenuView.showLightControls();
        }
    }

    private void hideActionMenu() {
        if (actionMenuView.isLightButtonVisible()) {
            actionMenuView.showScanTip();
        }
    }

    private void showScanTip(String tip) {
        actionMenuView.setScanTip(tip);
    }

    /**
     * optString returns "" for a missing key, and the isEmpty checks then keep the Builder
     * default. For example, with no "scanTip" key the builder's hint text stays. Settings not read
     * here, such as vibration, full-screen mode and the animations, always take their Builder
     * defaults.
     */
    private void initScanConfig() {
        JSONObject jsonObject = getGMUConfig().getInputParams();

        String scanType = jsonObject.optString("scanType");
        String scanHintText = jsonObject.optString("scanTip");

        // A missing key counts as true, so the torch control and the photo button appear unless
        // the input turns them off.
        boolean showLightController = jsonObject.optBoolean("isShowTorch", true);

        String torchOpenTips = jsonObject.optString("torchOpenTips");
        String torchCloseTips = jsonObject.optString("torchCloseTips");

        boolean showPhotoAlbum = jsonObject.optBoolean("isShowPhotoButton", true);

        // Defaults to -1, and only positive ids replace the builder drawables. For example,
        // "mutliCodeTagImage": 0 keeps the default multi-point image.
        int resultMultiPointImage = jsonObject.optInt("mutliCodeTagImage", -1);
        int resultSinglePointImage = jsonObject.optInt("singleCodeTagImage", -1);

        String resultTips = jsonObject.optString("mutliCodeTips");

        GMUScanConfig.Builder builder = new GMUScanConfig.Builder();
        if (!TextUtils.isEmpty(scanType)) {
            builder.setScanType(scanType);
        }
        if (!TextUtils.isEmpty(scanHintText)) {
            builder.setScanHintText(scanHintText);
        }
        builder.setShowLightController(showLightController);
        if (!TextUtils.isEmpty(torchOpenTips)) {
            builder.setTorchOpenTips(torchOpenTips);
        }
        if (!TextUtils.isEmpty(torchCloseTips)) {
            builder.setTorchCloseTips(torchCloseTips);
        }
        builder.setShowPhotoAlbum(showPhotoAlbum);
        if (resultMultiPointImage > 0) {
            builder.setResultMultiPointImage(resultMultiPointImage);
        }
        if (resultSinglePointImage > 0) {
            builder.setResultSinglePointImage(resultSinglePointImage);
        }
        if (!TextUtils.isEmpty(resultTips)) {
            builder.setScanResultHintText(resultTips);
        }

        // Stored statically, so it is shared with later instances and read by the light-sensor
        // setup, the album decode and onBackPressed.
        scanConfig = builder.build();
        scanSurfaceView.setScanConfig(scanConfig);
        actionMenuView.setScanConfig(scanConfig);
    }

    /*
     * 选择相册的或者打开相册的时候是需要权限的
     * */
    public void getImageFromAlbum() {
        //这里表示必须授权后才能进入相册
        if (!checkStoragePermission()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    //相册选择时需要读写权限，未授权时发起申请并返回false
    private boolean checkStoragePermission() {
        // Below API 23 this returns true straight away. Otherwise it checks only
        // WRITE_EXTERNAL_STORAGE but requests both storage permissions, and it returns false so
        // the caller stops. A grant then re-enters getImageFromAlbum through
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //未申请
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //主动申请权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code is ignored and scanning carries on.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // The path is resolved on the main thread and the decode runs on a new thread. The
            // outcome is posted back with runOnUiThread, because both the toast and the result
            // callback touch the UI.
            final String imagePath = ImageUtils.getImagePath(context, data.getData());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String result = ZXingUtils.decodeImage(imagePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty decode result shows a toast that depends on the scan type,
                            // and the page stays open. A scan type other than the two constants
                            // shows no toast.
                            if (TextUtils.isEmpty(result)) {
                                if (GMUScanConfig.TYPE_QR.equals(scanConfig.getScanType())) {
                                    Toast.makeText(FullScreenScanActivity.this, "未发现二维码", Toast
                                            .LENGTH_SHORT).show();
                                }
                                if (GMUScanConfig.TYPE_BAR.equals(scanConfig.getScanType())) {
                                    Toast.makeText(FullScreenScanActivity.this, "未发现条形码", Toast
                                            .LENGTH_SHORT).show();
                                }
                            } else {
                                returnDecodedResult(result);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanSurfaceView != null) {
            scanSurfaceView.resumeScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanSurfaceView != null) {
            scanSurfaceView.pauseScanning();
        }
    }

    @Override
    protected void onDestroy() {
        if (scanSurfaceView != null) {
            scanSurfaceView.release();
        }
        if (lightSensorManager != null) {
            lightSensorManager.stop();
        }
        // Drops pending runnables, including a delayed result from onResultWithImage, before the
        // activity is torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //结果点显示中时返回重新扫码，否则退出页面
    @Override
    public void onBackPressed() {
        // While result points are shown, back restarts the preview and restores the hint text
        // instead of leaving. Otherwise the page closes without calling the result callback.
        if (scanSurfaceView != null && scanSurfaceView.isResultPointViewVisible()) {
            scanSurfaceView.restartPreview();
            scanSurfaceView.onResume();
            actionMenuView.setScanTip(scanConfig.getScanHintText());
        } else {
            exitPage();
        }
    }

    //返回扫码结果的回调

    private void returnScanResult(String scanResult) {
        // The callback receives the result before the page closes. Without a callback the page
        // still closes.
        if (scanCallback != null) {
            scanCallback.scanResultCallback(scanResult);
            closePage();
        } else {
            closePage();
        }
    }

    private void exitPage() {
        if (scanCallback != null) {
            closePage();
        } else {
            closePage();
        }
    }

    private void returnDecodedResult(String resultText) {
        if (scanCallback != null) {
            scanCallback.scanResultCallback(resultText);
            closePage();
        } else {
            closePage();
        }
    }

    //关闭页面
    private void closePage() {
        // Clears the weak instance and turns the torch off before asking the page manager to go
        // back.
        instance = null;
        turnTorchOff();
        HybridCore.getInstance().getPageManager().back();
    }

    /**
     * @param requestCode  请求码
     * @param permissions  申请权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once camera access is granted, onResume is called directly so scanning
                    // resumes.
                    onResume();
                } else { // 提示
                    Toast.makeText(context, "初始化相机失败,相机权限被拒绝", Toast.LENGTH_SHORT).show();
                    // A denial is reported through the same result callback as a scan would be,
                    // carrying the error text, and the page then closes.
                    returnScanResult("初始化相机失败,相机权限被拒绝");
                }
                break;
            case REQUEST_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a storage grant the album is opened again. Without a break, this case
                    // falls into default, which only breaks.
                    getImageFromAlbum();
                } else {
                    Toast.makeText(context, "打开相册失败,读写权限被拒绝", Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
