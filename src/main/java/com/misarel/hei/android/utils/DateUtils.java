package com.misarel.hei.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtils {

    /**
     * 客户端当前时间 "yyyy-MM-dd HH:mm:ss"（设备时区），same form as GspMetaInfo.getClientTime().
     */
    public static String getClientTime() {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis());
    }
}
