package com.wellebex.common.utils;

import android.util.Base64;

/**
 * Base64 text of binary data, on a single line.
 */
public final class HSBase64 {

    private HSBase64() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
