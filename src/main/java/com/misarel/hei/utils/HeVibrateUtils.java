package com.misarel.hei.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.misarel.hei.android.utils.HeLog;

/**
 * 震动（需要 android.permission.VIBRATE）。Amplitude is 1-255; any other value, or a device without
 * amplitude control, uses the default strength. Before Android 8 the amplitude is ignored.
 */
public class HeVibrateUtils {

    private static final String TAG = "[HeVibrateUtils] ";
    /** Length of a one-shot vibration when the game gives none. */
    private static final int DEFAULT_DURATION_MS = 100;

    private static Vibrator getVibrator(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            HeLog.d(TAG + "no vibrator");
            return null;
        }
        return vibrator;
    }

    public static void createOneShot(Activity activity, int amplitude) {
        createOneShot(activity, amplitude, DEFAULT_DURATION_MS);
    }

    public static void createOneShot(Activity activity, int amplitude, int milliseconds) {
        Vibrator vibrator = getVibrator(activity);
        if (vibrator == null || milliseconds <= 0) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int value = (amplitude >= 1 && amplitude <= 255 && vibrator.hasAmplitudeControl())
                        ? amplitude : VibrationEffect.DEFAULT_AMPLITUDE;
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, value));
            } else {
                vibrator.vibrate(milliseconds);
            }
        } catch (Exception e) {
            HeLog.e(TAG, "createOneShot failed", e);
        }
    }

    /**
     * @param timings off/on durations in milliseconds, starting with an off time
     * @param repeat  index in timings to repeat from, or -1 to play once
     */
    public static void createWaveform(Activity activity, long[] timings, int repeat) {
        Vibrator vibrator = getVibrator(activity);
        if (vibrator == null || timings == null || timings.length == 0) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(timings, repeat));
            } else {
                vibrator.vibrate(timings, repeat);
            }
        } catch (Exception e) {
            HeLog.e(TAG, "createWaveform failed", e);
        }
    }

    public static void cancel(Activity activity) {
        Vibrator vibrator = getVibrator(activity);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
