package com.misarel.hei.android.utils;

import android.content.Context;

import com.misarel.hei.android.kv.HeKV;

/**
 * Values are written to HeKV. Reads use HeKV when it holds the key and
 * fall back to the SharedPreferences file FILE_NAME otherwise.
 */
public class HeSharedPreferences {
    /**
     * The context parameter is never used by any setter. Every value goes to HeKV only, so
     * FILE_NAME is never written here and only serves reads of keys HeKV lacks.
     */
    private static final String TAG = "[HeSharedPreferences] ";

    /**
     * Default SharedPreferences name
     */
    private static final String FILE_NAME = "sp_misarel";

    /*------------------------------------------------ setters -----------------------------------------------*/

    /**
     * setter for string values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @param value The value to be stored
     */
    public static void put(Context context, String key, String value) {
        HeKV.getInstance().put(key, value);
    }

    /**
     * setter for boolean values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @param value The value to be stored
     */
    public static void put(Context context, String key, boolean value) {
        HeKV.getInstance().put(key, value);
    }

    /**
     * setter for integer values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @param value The value to be stored
     */
    public static void put(Context context, String key, int value) {
        HeKV.getInstance().put(key, value);
    }

    /**
     * setter for float values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @param value The value to be stored
     */
    public static void put(Context context, String key, float value) {
        HeKV.getInstance().put(key, value);
    }

    /**
     * setter for long values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @param value The value to be stored
     */
    public static void put(Context context, String key, long value) {
        HeKV.getInstance().put(key, value);
    }

    /*------------------------------------------------ getters -----------------------------------------------*/

    /**
     * getter for string values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @return the default value will be null if the key does not exist
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * getter for string values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @param defaultVal The default value
     * @return the defaultVal will be returned if the key does not exist
     */
    public static String getString(Context context, String key, String defaultVal) {
        // Once a key exists in HeKV, that value hides any value under the same key in FILE_NAME,
        // whatever the FILE_NAME value holds.
        if (HeKV.getInstance().contains(key)) {
            // HeKV is read twice here, once for the log and once for the return value.
            HeLog.d(TAG + "KV getString key:" + key + " value:" + HeKV.getInstance().getString(key, defaultVal));
            return HeKV.getInstance().getString(key, defaultVal);
        }
        // The context is dereferenced only on this fallback path, so a null context throws only
        // for keys HeKV does not hold. If neither store has the key, defaultVal is returned, which
        // is null when called through the two-argument overload.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultVal);
    }

    /**
     * getter for integer values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @return the default value will be 0 if the key does not exist
     */
    public static int getInt(Context context, String key) {
        // These getters take no default. A key missing from both stores reads as 0, the same as a
        // stored zero, and the same 0 is passed to HeKV.
        if (HeKV.getInstance().contains(key)) {
            HeLog.d(TAG + "KV getInt key:" + key + " value:" + HeKV.getInstance().getInt(key, 0));
            return HeKV.getInstance().getInt(key, 0);
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * getter for boolean values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @return the default value will be false if the key does not exist
     */
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false in both stores, the same as a stored false.
        if (HeKV.getInstance().contains(key)) {
            HeLog.d(TAG + "KV getBoolean key:" + key + " value:" + HeKV.getInstance().getBoolean(key, false));
            return HeKV.getInstance().getBoolean(key, false);
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * getter for float values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @return the default value will be 0 if the key does not exist
     */
    public static float getFloat(Context context, String key) {
        if (HeKV.getInstance().contains(key)) {
            HeLog.d(TAG + "KV getFloat key:" + key + " value:" + HeKV.getInstance().getFloat(key, 0f));
            return HeKV.getInstance().getFloat(key, 0f);
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getFloat(key, 0f);
    }

    /**
     * getter for long values
     *
     * @param context The bound of SharedPreferences
     * @param key The key of the stored value
     * @return the default value will be 0 if the key does not exist
     */
    public static long getLong(Context context, String key) {
        if (HeKV.getInstance().contains(key)) {
            HeLog.d(TAG + "KV getLong key:" + key + " value:" + HeKV.getInstance().getLong(key, 0L));
            return HeKV.getInstance().getLong(key, 0L);
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, 0L);
    }
}
