package com.wellebex.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode. Without a padding mode the text is padded with zero bytes up to a whole
 * 16-byte block (the receiver strips trailing zeros). The result is Base64 on one line.
 */
public final class AES128CBCNoPaddingCrptUtil {

    /** Key and IV shared with the servers that read the tokens; placeholders of 16 bytes each. */
    public static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";
    public static final String DEFAULT_IV = "YOUR_AES_IV_16BY";

    private static final String NO_PADDING = "AES/CBC/NoPadding";
    private static final int BLOCK = 16;

    private AES128CBCNoPaddingCrptUtil() {
    }

    public static String encrypt(String data) throws Exception {
        return encrypt(data, DEFAULT_KEY, DEFAULT_IV, NO_PADDING);
    }

    /**
     * Encrypts with the default key and IV in the given transformation, e.g. "AES/CBC/PKCS5Padding".
     */
    public static String encrypt(String data, String transformation) throws Exception {
        return encrypt(data, DEFAULT_KEY, DEFAULT_IV, transformation);
    }

    public static String encrypt(String data, String key, String iv) throws Exception {
        return encrypt(data, key, iv, NO_PADDING);
    }

    private static String encrypt(String data, String key, String iv, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        if (transformation.endsWith("NoPadding")) {
            int length = (plain.length + BLOCK - 1) / BLOCK * BLOCK;
            plain = Arrays.copyOf(plain, length);
        }
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
    }
}
