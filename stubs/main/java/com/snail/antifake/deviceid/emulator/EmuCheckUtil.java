/*
 * Replacement for com.snail.antifake.deviceid.emulator.EmuCheckUtil (snail antifake library, not
 * served here): tells an emulator from a device by the Build properties emulators set (generic
 * fingerprints and brands, the goldfish/ranchu/vbox hardware, SDK model and product names,
 * Genymotion). The check runs once per process on a background thread; the result is cached
 * and reported on the main thread.
 */
package com.snail.antifake.deviceid.emulator;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class EmuCheckUtil {
    private static Boolean cachedResult;

    public interface CheckEmulatorCallBack {
        void onCheckSuccess(boolean isEmulator);

        void onCheckFaild();
    }

    public static void checkEmulatorFromCache(Context context, CheckEmulatorCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                boolean isEmulator = isEmulator();
                main.post(() -> callBack.onCheckSuccess(isEmulator));
            } catch (RuntimeException e) {
                main.post(callBack::onCheckFaild);
            }
        }, "EmuCheck").start();
    }

    private static synchronized boolean isEmulator() {
        if (cachedResult == null) {
            String fingerprint = lower(Build.FINGERPRINT);
            String model = lower(Build.MODEL);
            String product = lower(Build.PRODUCT);
            String hardware = lower(Build.HARDWARE);
            cachedResult = fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                    || fingerprint.contains("emulator") || fingerprint.contains("vbox")
                    || model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                    || lower(Build.MANUFACTURER).contains("genymotion")
                    || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                    || product.equals("google_sdk") || product.startsWith("sdk") || product.contains("vbox86p")
                    || product.contains("emulator") || product.contains("simulator")
                    || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86");
        }
        return cachedResult;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
