package com.misarel.gsp.android.dc.utils;

import java.util.Calendar;

/**
 * 跨天时间段判断。The heartbeat runs every 5 minutes, so exactly one tick falls in each window:
 * range 1 is the last 5 minutes of the day (23:55:00-23:59:59, a logout is recorded there) and
 * range 2 the first 5 minutes of the next day (00:00:00-00:04:59, a login is recorded there), so a
 * session that crosses midnight is split into one per day. Device local time.
 */
public class DateUtils {

    private static final int WINDOW_MINUTES = 5;

    private static int minuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static boolean isTimeRange1() {
        return minuteOfDay() >= 24 * 60 - WINDOW_MINUTES;
    }

    public static boolean isTimeRange2() {
        return minuteOfDay() < WINDOW_MINUTES;
    }
}
