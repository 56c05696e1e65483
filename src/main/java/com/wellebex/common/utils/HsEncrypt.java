package com.wellebex.common.utils;

import android.content.Context;

import java.io.InputStream;

/**
 * Opens the app's encrypted raw resources. The app hides these resources from a reader; this
 * build holds no decoder for them, so no stream is returned and the callers keep their built-in
 * defaults (ParamConfig keeps its defaults, then stored settings override them).
 */
public final class HsEncrypt {

    private HsEncrypt() {
    }

    /**
     * @return always null: the resource is not decoded here
     */
    public static InputStream decryptRawResource(Context context, int resId) {
        return null;
    }
}
