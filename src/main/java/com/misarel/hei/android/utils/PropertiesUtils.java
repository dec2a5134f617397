/*
 * Loads gsp_config.properties from assets once and caches it in a static field shared by all
 * callers. The instance method only looks up one key in that cache. A failed load returns an empty
 * Properties and leaves the cache unset, so the next call tries again.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the SDK settings file gsp_config.properties from the app's assets. The file is read once
 * per process and kept.
 */
public class PropertiesUtils {
    private static final String TAG = "[PropertiesUtils] ";
    public static final String CONFIG_FILE = "gsp_config.properties";
    private static PropertiesUtils instance;
    private static Properties properties;

    private PropertiesUtils() {
    }

    public static PropertiesUtils getInstance() {
        if (instance == null) {
            instance = new PropertiesUtils();
        }
        return instance;
    }

    /**
     * 读取assets下的配置文件，读取失败时返回空配置
     */
    public static synchronized Properties getPropertiesFromAssets(Context context) {
        // Because the method is synchronized on the class, concurrent first calls load the file
        // only once.
        if (properties != null) {
            return properties;
        }
        Properties loaded = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            // The cache is set only after load succeeds, so a partly read file never becomes the
            // cached value.
            properties = loaded;
        } catch (Exception e) {
            HeLog.e(TAG, "read " + CONFIG_FILE + " failed", e);
        }
        return loaded;
    }

    /**
     * 获取配置值，没有配置时返回空字符串
     */
    public String getBasicConfigValueFromAssets(Context context, String key) {
        // A missing key gives the empty string, and so does every key after a failed load.
        return getPropertiesFromAssets(context).getProperty(key, "");
    }
}
