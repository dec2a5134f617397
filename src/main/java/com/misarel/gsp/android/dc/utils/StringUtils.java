package com.misarel.gsp.android.dc.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
