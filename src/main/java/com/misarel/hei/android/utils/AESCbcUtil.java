package com.misarel.hei.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密。The key and the iv are used as given (their UTF-8 bytes for text);
 * the cipher text is Base64 (default flags, so it may carry line breaks) and text is UTF-8.
 * Two argument orders exist: with a byte[] iv the key comes first (cube), with two Strings the iv
 * comes first (account, payment, config, support, censor).
 * Returns null when encryption or decryption fails.
 */
public class AESCbcUtil {

    private static final String TAG = "[AESCbcUtil] ";
    private static final String CIPHER_MODE = "AES/CBC/PKCS5Padding";

    public static String encrypt(String data, String key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            HeLog.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    public static String decrypt(String data, String key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            HeLog.e(TAG, "decrypt failed", e);
            return null;
        }
    }

    public static String encrypt(String data, String iv, String key) {
        if (iv == null) {
            HeLog.e(TAG + "encrypt failed: iv is null");
            return null;
        }
        return encrypt(data, key, iv.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(String data, String iv, String key) {
        if (iv == null) {
            HeLog.e(TAG + "decrypt failed: iv is null");
            return null;
        }
        return decrypt(data, key, iv.getBytes(StandardCharsets.UTF_8));
    }
}
