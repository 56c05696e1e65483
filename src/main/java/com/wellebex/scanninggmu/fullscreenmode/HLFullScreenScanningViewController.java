/*
 * Collects scanner settings in one shared JSON parameter object and opens a scanning GMU with it
 * through GmuManager. The single lazily created instance holds both the params and a full-screen
 * flag, so each setter's value carries over to later scans until it is overwritten. startScanning
 * reads the flag to choose the full-screen or embedded GMU route. setScanningResultCallback reads
 * the same flag to choose which activity gets the callback, so setFullScreen should be called
 * before both.
 */
package com.wellebex.scanninggmu.fullscreenmode;

import android.app.Activity;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.scanninggmu.IScanningGMUCallback;
import com.wellebex.scanninggmu.JSAPI.LightJSAPI;
import com.wellebex.scanninggmu.ScanningGMUActivity;
import com.wellebex.scanninggmu.fullscreenmode.view.FullScreenScanActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HLFullScreenScanningViewController {

    public enum ScanType {
        scanQR, scanBAR
    }

    /**
     * Created on the first getInstance call and then reused, so params set for one scan remain for
     * the next.
     */
    private static HLFullScreenScanningViewController instance;

    /**
     * Keys written by the setters, passed as they are to openGmu; the embedded route also adds
     * navigation-bar and start-from-JS keys here.
     */
    private JSONObject params;

    private final String qrCodeType = "qrcode";
    private final String barCodeType = "barcode";

    private boolean fullScreen = false;
    /**
     * Stays the QR string until setScanType runs, and params has no scanType key before then.
     */
    private String scanType = qrCodeType;

    private HLFullScreenScanningViewController(){
        params = new JSONObject();
    }

    public static HLFullScreenScanningViewController getInstance(){
        if(instance == null){
            instance = new HLFullScreenScanningViewController();
        }
        return instance;
    }

    public void setFullScreen(boolean fullScreen){
        this.fullScreen = fullScreen;
    }

    public void setSideLength(float sideLength){
        // Only values in (0, 1] are kept: 0.6 is stored as 0.6, while 0 or 1.5 stores 0.75.
        float side = sideLength > 0f && sideLength <= 1f ? sideLength : 0.75f;
        try {
            params.put("sideLength", side);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOffsetX(float offsetX){
        // Accepts the closed range [0, 1], so 0 and 1 are kept; -0.1 or 1.2 stores the centre
        // value 0.5.
        float x = offsetX >= 0f && offsetX <= 1f ? offsetX : 0.5f;
        try {
            params.put("offsetX", x);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOffsetY(float offsetY) {
        // Same [0, 1] check as offsetX, falling back to 0.5.
        float y = offsetY >= 0f && offsetY <= 1f ? offsetY : 0.5f;
        try {
            params.put("offsetY", y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNavigationBarShow(boolean isShow) {
        try {
            params.put("navigationbarisShow", isShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startScanning(Activity activity){
        if(fullScreen){
            GmuManager.getInstance().openGmu(activity, "gmu://fullscreenbarcode", params, null);
        }
        else{
            // The embedded route hides the navigation bar and marks the launch as started from JS.
            // These keys stay in the shared params, so a later full-screen launch also sends them.
            JSONObject navigationbar = new JSONObject();
            try {
                navigationbar.put("show", "false");
                params.put("navigationbar", navigationbar);
                params.put(LightJSAPI.JSON_KEY_START_FROM_JS, "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GmuManager.getInstance().openGmu(activity, "gmu://barcode", params, null);
        }
    }

    public void setScanType(ScanType scanType){
        // Any value other than scanBAR, including null, maps to the QR string.
        this.scanType = qrCodeType;
        if(scanType == ScanType.scanBAR){
            this.scanType = barCodeType;
        }
        try {
            params.put("scanType", this.scanType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setScanTip(String scanTip) {
        try {
            params.put("scanTip", scanTip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShowTorch(boolean isShowTorch) {
        try {
            params.put("isShowTorch", isShowTorch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTorchOpenTips(String torchOpenTips) {
        try {
            params.put("torchOpenTips", torchOpenTips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTorchCloseTips(String torchCloseTips) {
        try {
            params.put("torchCloseTips", torchCloseTips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShowPhotoButton(boolean isShowPhotoButton) {
        try {
            params.put("isShowPhotoButton", isShowPhotoButton);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMultiCodeTagImage(int drawableResId) {
        try {
            params.put("mutliCodeTagImage", drawableResId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSingleCodeTagImage(int drawableResId) {
        try {
            params.put("singleCodeTagImage", drawableResId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMultiCodeTips(String multiCodeTips) {
        try {
            params.put("mutliCodeTips", multiCodeTips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setScanningResultCallback(IScanningGMUCallback cb){
        // The flag at this moment decides which activity's static callback receives cb, so
        // changing fullScreen afterwards leaves the callback on the other activity.
        if(fullScreen){
            FullScreenScanActivity.setScanningResultCallback(cb);
        }
        else {
            ScanningGMUActivity.setScanningResultCallback(cb);
        }
    }
}
