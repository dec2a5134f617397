/*
 * Reads the device's last known position, without requesting a fresh fix, and sends it to the game
 * as JSON through HeSDKHardwareHelper.processGpsTag.
 */
package com.misarel.hei.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.misarel.hei.android.helper.HeSDKHardwareHelper;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONObject;

/**
 * 定位信息。HeSDKHardwareHelper.processGpsInfo finds getLocationInfo by name. The game gets
 * {"GpsInfo":"latitude,longitude","Message":""} with 1, or an empty GpsInfo and a message with 0
 * when the location permission is missing or the device knows no location yet.
 */
public class HeGpsUtils {

    private static final String TAG = "[HeGpsUtils] ";

    public static void getLocationInfo(Activity activity) {
        String gpsInfo = "";
        String message = "";
        // Either fine or coarse permission is enough; the location lookup is skipped only when
        // both are missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            message = "未获得定位权限";
        } else {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Only enabled providers are asked, in the order the system lists them. The first one
            // holding a cached fix is used, and that fix may be old.
            for (String provider : manager.getProviders(true)) {
                location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
            if (location != null) {
                // Example: latitude 31.23 and longitude 121.47 give "31.23,121.47".
                gpsInfo = location.getLatitude() + "," + location.getLongitude();
            } else {
                message = "未获取到定位信息";
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("GpsInfo", gpsInfo);
            json.put("Message", message);
        } catch (Exception e) {
            HeLog.e(TAG, "gps result", e);
        }
        // The result code depends only on whether coordinates were found, not on the message.
        HeSDKHardwareHelper.getInstance().processGpsTag(gpsInfo.isEmpty() ? 0 : 1, json.toString());
    }
}
