/*
 * Stand-in for com.adjust.sdk.Adjust (Adjust SDK v4; the Adjust service is not reached here).
 * Sessions and events are written to the log instead of being sent; like the real SDK it
 * refuses an app token that is not 12 characters long and tracks nothing before onCreate.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static AdjustConfig config;

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null || adjustConfig.appToken == null || adjustConfig.appToken.length() != 12) {
            Log.e(TAG, "Malformed App Token '" + (adjustConfig == null ? null : adjustConfig.appToken) + "'");
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "started in " + config.environment + " with app token " + config.appToken);
    }

    public static synchronized void onResume() {
        if (config != null && config.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, "session resumed " + sessionCallbackParameters);
        }
    }

    public static synchronized void onPause() {
        if (config != null && config.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, "session paused");
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Adjust not initialized correctly");
            return;
        }
        Map<String, String> params = new LinkedHashMap<>(sessionCallbackParameters);
        params.putAll(event.callbackParameters);
        Log.i(TAG, "event " + event.eventToken + " " + params);
    }
}
