package com.misarel.hei.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具（输入按 UTF-8 编码）。
 */
public class MD5EncodeUtil {

    /**
     * MD5 的 32 位小写十六进制形式
     */
    public static String MD5Encode(String origin) {
        byte[] digest = MD5Encode2Byte(origin);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * MD5 的 16 字节原始结果
     */
    public static byte[] MD5Encode2Byte(String origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest((origin == null ? "" : origin).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new InternalError("not support MD5");
        }
    }
}
