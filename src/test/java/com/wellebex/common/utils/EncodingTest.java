/*
 * Checks the app's cipher helpers by undoing each one through its own inverse or through an
 * independent javax.crypto decryption. Des3 must round-trip bytes, and Des3Filter must give Base64
 * of Des3 output. AES128CBCNoPaddingCrptUtil output is decrypted here with the same key and IV to
 * show how it fills blocks. RSAUtils output must open with the private half of a freshly generated
 * key pair. The aesDecrypt helper is shared by both AES tests.
 */
package com.wellebex.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.wellebex.common.config.HsConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncodingTest {

    /**
     * Base64-decodes the text, then decrypts it with the key and IV taken as UTF-8 bytes; under
     * NoPadding the result keeps any fill bytes the encryptor added, so its length is a whole
     * number of blocks.
     */
    private static byte[] aesDecrypt(String base64, String transformation, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
    }

    @Test
    public void des3AndDes3FilterGiveBackTheText() throws Exception {
        // Des3 reads its key from R.raw.security through the app context set at start.
        Field context = HsConfiguration.class.getDeclaredField("context");
        // The field is not public, so access is opened before the singleton is given the
        // Robolectric application.
        context.setAccessible(true);
        context.set(HsConfiguration.getInstance(), RuntimeEnvironment.getApplication());

        // Non-ASCII text checks that multi-byte UTF-8 sequences come back unchanged.
        byte[] plain = "资金账号 100200300".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = Des3.encrypt(plain);
        // The ciphertext must differ from the input, otherwise the round trip below would prove
        // nothing.
        assertFalse(Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, Des3.decrypt(encrypted));

        // Des3Filter's string is Base64 of Des3 ciphertext, so decoding it and running
        // Des3.decrypt gives back the 11 digits.
        String text = Des3Filter.Companion.encrypt("13800000000");
        byte[] decoded = Des3.decrypt(Base64.decode(text, Base64.DEFAULT));
        assertEquals("13800000000", new String(decoded, StandardCharsets.UTF_8));
    }

    @Test
    public void aesPadsWithZerosToWholeBlocks() throws Exception {
        String seventeen = "100200300////2024";
        byte[] out = aesDecrypt(AES128CBCNoPaddingCrptUtil.encrypt(seventeen), "AES/CBC/NoPadding",
                AES128CBCNoPaddingCrptUtil.DEFAULT_KEY, AES128CBCNoPaddingCrptUtil.DEFAULT_IV);
        // Seventeen ASCII bytes fill one 16-byte block plus 1 byte, so the output is 32 bytes: the
        // text followed by 15 zero bytes.
        assertEquals(32, out.length);
        assertEquals(seventeen, new String(out, 0, 17, StandardCharsets.UTF_8));
        assertArrayEquals(new byte[15], Arrays.copyOfRange(out, 17, 32));

        String sixteen = "0123456789abcdef";
        // A 16-byte text fills exactly one block, so no zeros are added; this overload takes the
        // key and IV as 16-character strings.
        byte[] whole = aesDecrypt(AES128CBCNoPaddingCrptUtil.encrypt(sixteen, "k1k2k3k4k5k6k7k8", "i1q6y8r6t2w1v0k7"),
                "AES/CBC/NoPadding", "k1k2k3k4k5k6k7k8", "i1q6y8r6t2w1v0k7");
        assertEquals(sixteen, new String(whole, StandardCharsets.UTF_8));
    }

    @Test
    public void aesWithAPaddingModeUsesThatMode() throws Exception {
        // Passing a transformation makes encrypt use it with the default key and IV; PKCS5 padding
        // is stripped on decryption, so the 9-byte text comes back exactly.
        String encrypted = AES128CBCNoPaddingCrptUtil.encrypt("pass word", "AES/CBC/PKCS5Padding");
        byte[] out = aesDecrypt(encrypted, "AES/CBC/PKCS5Padding",
                AES128CBCNoPaddingCrptUtil.DEFAULT_KEY, AES128CBCNoPaddingCrptUtil.DEFAULT_IV);
        assertEquals("pass word", new String(out, StandardCharsets.UTF_8));
    }

    @Test
    public void rsaEncryptsForTheHolderOfThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        String encrypted = RSAUtils.encryptByPublicKey("13800000000", publicKey);
        // This decryption works only if RSAUtils encrypts under the given Base64 public key with
        // PKCS#1 v1.5 padding.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] out = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        assertEquals("13800000000", new String(out, StandardCharsets.UTF_8));
    }
}
