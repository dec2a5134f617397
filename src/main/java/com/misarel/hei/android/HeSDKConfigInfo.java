package com.misarel.hei.android;

import android.content.Context;

import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONObject;

import java.io.File;

/**
 * Local store of the hot (front) config. The config files live in cacheDir/HotConfig/, which
 * getLocalConfigPath returns with a trailing separator so a file name can be appended directly.
 */
public class HeSDKConfigInfo {
    private static final String TAG = "[HeSDKConfigInfo] ";
    private static final String FRONT_CONFIG_NAME = "front_config.json";
    private static HeSDKConfigInfo instance;

    private HeSDKConfigInfo() {
    }

    public static HeSDKConfigInfo getInstance() {
        if (instance == null) {
            instance = new HeSDKConfigInfo();
        }
        return instance;
    }

    /**
     * 本地配置文件目录（以分隔符结尾）
     */
    public String getLocalConfigPath(Context context) {
        File dir = new File(context.getCacheDir(), "HotConfig");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 保存服务端下发的前端动态配置
     */
    public void saveConfig(JSONObject ret) {
        Context context = HeSDKBuilder.getInstance().getApplication();
        if (context == null || ret == null) {
            return;
        }
        String path = getLocalConfigPath(context) + FRONT_CONFIG_NAME;
        FileUtils.writeFilesToCache(ret.toString(), path);
        HeLog.d(TAG + "saveConfig: " + path);
    }
}
