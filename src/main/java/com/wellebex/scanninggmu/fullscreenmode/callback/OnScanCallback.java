/*
 * Receives a scan's outcome: cancel, decoded text, text with captured bitmap, or error.
 */
package com.wellebex.scanninggmu.fullscreenmode.callback;

import android.graphics.Bitmap;

public interface OnScanCallback {
    public void onCancel();

    public void onResult(String content);

    public void onResultWithImage(String content, Bitmap mBitmap);

    public void onError();

}
