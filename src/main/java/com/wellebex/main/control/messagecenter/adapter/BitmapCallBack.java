package com.wellebex.main.control.messagecenter.adapter;

import android.graphics.Bitmap;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Callback of OkHttpUtils.downloadBitmap: the decoded picture, or null when the body is not one.
 */
public interface BitmapCallBack extends Callback {
    void onBitmapLoaded(Call call, Bitmap bitmap) throws IOException;
}
