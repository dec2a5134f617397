package com.misarel.gsp.android.dc.utils.walle;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.utils.APKUtils;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the Walle channel entry (id 0x71777777 in the APK Signing Block, a JSON object with
 * "channel" plus extra keys) of the installed APK.
 */
public class ChannelReader {

    private static final String TAG = "[ChannelReader] ";

    public static final int WALLE_CHANNEL_BLOCK_ID = 0x71777777;
    private static final String KEY_CHANNEL = "channel";
    /** Key under which the Toutiao (Ocean Engine) sub-package tool writes its channel id. */
    private static final String KEY_TT_CHANNEL = "hume_channel_id";

    /**
     * Walle 渠道，没有时为 ""
     */
    public static String getApkV2ChannelInfo(Context context) {
        return getValue(context, KEY_CHANNEL);
    }

    /**
     * 头条渠道号，没有时为 ""
     */
    public static String getTTChannelID(Context context) {
        return getValue(context, KEY_TT_CHANNEL);
    }

    private static String getValue(Context context, String key) {
        byte[] value = APKUtils.findSigningBlockValue(context, WALLE_CHANNEL_BLOCK_ID);
        if (value == null) {
            return "";
        }
        try {
            String json = new String(value, StandardCharsets.UTF_8);
            if (TextUtils.isEmpty(json)) {
                return "";
            }
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            HeLog.e(TAG, "parse walle channel failed", e);
            return "";
        }
    }
}
