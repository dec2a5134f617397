/*
 * Parses notification JSON with Gson and attaches the raw text as rawJson. Every failure is logged
 * and yields null, including null or empty input, where Gson returns null and the assignment
 * throws.
 */
package com.misarel.hei.android.helper;

import com.google.gson.Gson;
import com.misarel.hei.android.utils.HeLog;

class NotificationParamsFactory {
    public static NotificationParams fromJSON(String rawData) {
        HeLog.d("notification raw json = " + rawData);
        try {
            Gson gson = new Gson();
            NotificationParams params = gson.fromJson(rawData, NotificationParams.class);
            params.rawJson = rawData;
            return params;
        } catch (Exception e) {
            HeLog.e("notification params parse err " + e);
            return null;
        }
    }
}
