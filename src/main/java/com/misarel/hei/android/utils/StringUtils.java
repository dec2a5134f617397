/*
 * String helpers: a SHA-256 digest as lowercase hex, joining an array with a separator, and
 * decoding URL-safe Base64 text into a UTF-8 string.
 */
package com.misarel.hei.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /**
     * SHA-256 摘要，小写十六进制
     */
    public static String getSha256Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns negative bytes into 0 to 255, and %02x pads each byte to
                // two characters. The 32-byte hash therefore yields 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            HeLog.e("[StringUtils] ", "getSha256Hash failed", e);
            return "";
        }
    }

    public static String join(String[] items, String separator) {
        // A null array gives "", while null elements inside the array are joined as "null".
        if (items == null) {
            return "";
        }
        return String.join(separator, items);
    }

    /**
     * URL安全的Base64解码为UTF-8字符串
     */
    public static String webSafeBase64DecodeToString(String data) {
        // URL_SAFE makes the decoder read '-' and '_' in place of '+' and '/'. Malformed input
        // throws IllegalArgumentException rather than returning null.
        byte[] bytes = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
