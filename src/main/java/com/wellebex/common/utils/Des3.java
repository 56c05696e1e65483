/*
 * Holds one DESede key that is loaded from a raw resource, through the context held by
 * HsConfiguration, when the class is first used. The static encrypt and decrypt methods each build
 * a fresh Cipher with that key. Both return null instead of throwing when anything goes wrong, so
 * callers must check the result. testEncryption runs a fixed string through encrypt and then
 * decrypt, and logs each stage through HsLog.
 */
package com.wellebex.common.utils;

import com.wellebex.common.R;
import com.wellebex.common.config.HsConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密工具类
 */

public class Des3 {
    /** 字符串采用的默认解析编码 */
    public static final String CHARSET_NAME = "utf-8";
    /** 使用的加密算法 */
    private static final String ALGORITHM = "DESede";
    /** 加密密钥 */
    private static SecretKey secretKey;

    static {
        // 从raw资源security中读取密钥
        InputStream in = null;
        // Runs once, on first use of the class, so HsConfiguration must already hold a context by
        // then. On an IOException the key stays null, and every later encrypt or decrypt call then
        // returns null.
        try {
            in = HsConfiguration.getInstance().getContext().getResources()
                    .openRawResource(R.raw.security);
            // The buffer is sized from available() and filled by a single read, and its bytes are
            // used as the key exactly as read.
            byte[] buff = new byte[in.available()];
            in.read(buff);
            // SecretKeySpec does not check the key length, so a wrong-sized key only fails later
            // in Cipher.init, which the methods below turn into a null result.
            secretKey = new SecretKeySpec(buff, ALGORITHM);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加密方法
     *
     * @param src 需要加密的数据
     * @return 加密后的数据
     */
    public static byte[] encrypt(byte[] src) {
        try {
            // The bare "DESede" transformation leaves mode and padding to the provider default,
            // and decrypt uses the same string, so the two must stay matched.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Reached only after an exception has been caught, so a null return means encryption
        // failed.
        return null;
    }

    /**
     * 解密方法
     *
     * @param src 需要解密的数据
     * @return 解密后的数据
     */
    public static byte[] decrypt(byte[] src) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(src);
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * 加密测试方法
     */
    public static void testEncryption(String args[])
            throws UnsupportedEncodingException {
        String srcStr = "This is a 3DES test. 测试";

        HsLog.info("加密前的字符串:" + srcStr);

        // The text is encoded as UTF-8 so the Chinese characters survive the round trip, and the
        // decrypted bytes are decoded with the same charset.
        byte[] encoded = encrypt(srcStr.getBytes(CHARSET_NAME));

        HsLog.info("加密后的字符串:" + new String(encoded));

        byte[] srcBytes = decrypt(encoded);

        HsLog.info("解密后的字符串:" + (new String(srcBytes, CHARSET_NAME)));
    }
}
