package com.misarel.hei.android.utils;

import com.misarel.webview.utils.SecretUtils;

/**
 * MD5 摘要工具（输入按 UTF-8 编码），by SecretUtils.
 */
public class MD5EncodeUtil {

    /**
     * MD5 的 32 位小写十六进制形式
     */
    public static String MD5Encode(String origin) {
        return SecretUtils.getMD5Str(origin);
    }

    /**
     * MD5 的 16 字节原始结果
     */
    public static byte[] MD5Encode2Byte(String origin) {
        return SecretUtils.getMD5Byte(origin);
    }
}
