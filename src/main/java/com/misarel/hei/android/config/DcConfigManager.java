/*
 * Loads and keeps the third-party event-tracking configuration used by data collection, for the
 * googleplay channel or the he_tt platform only. initDcDynamicConfig first parses a cached copy in
 * the app cache directory, seeding it from a bundled asset on first run. It then asks the server
 * for a newer version, sending the locally known configVersion. parse fills the static configList
 * and acTypeSet, which callers reach through the static getters, records the version in shared
 * preferences and, for server responses, overwrites the cache file. A parse failure resets the
 * stored version to "0".
 */
package com.misarel.hei.android.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DcConfigManager {
    private static final String TAG = "[DcConfigManager] ";

    /**
     * Shared-preferences key holding the configVersion from the last parse that reached the
     * version step.
     */
    private static final String VERSONTAG = "he_dcconfig_version";

    /**
     * Rebuilt on each parse that carries a configVersion. getConfigList returns this live list,
     * not a copy.
     */
    private static final ArrayList<HeDcConfigInfo> configList = new ArrayList<>();
    /**
     * Event groups taken from the first schema entry of every config item. It is only ever added
     * to and never cleared, so groups from earlier parses remain.
     */
    private static final HashSet<String> acTypeSet = new HashSet<>();

    private DcConfigManager() {
    }

    public static DcConfigManager getInstance() {
        return Inner.instance;
    }

    private static class Inner {
        private final static DcConfigManager instance = new DcConfigManager();
    }


    /**
     * 获取三方打点配置临时路径 cache目录下
     *
     * @param context
     * @return
     */
    protected String getCachePath(Context context) {
        // Returns the cache directory with a trailing separator, so getConfigName can be appended
        // directly.
        return context.getCacheDir() + File.separator;
    }

    public static ArrayList<HeDcConfigInfo> getConfigList() {
        return configList;
    }


    public static HashSet<String> getAcTypeSet() {
        return acTypeSet;
    }

    /**
     * 本地记录的配置版本
     *
     * @param context
     * @return
     */
    protected String getLocalConfigVersion(Context context) {
        // Falls back to "0" when no version was stored or the cache file is missing, so no version
        // is reported for a config that is not on disk. Example: stored "12" with the file deleted
        // gives "0".
        String localVersion = HeSharedPreferences.getString(context, VERSONTAG);
        String filePath = getCachePath(context) + getConfigName();
        if (TextUtils.isEmpty(localVersion) || !FileUtils.cacheIsExists(filePath)) {
            localVersion = "0";
        }
        return localVersion;

    }


    /**
     * 解析配置内容
     *
     * @param context
     * @param content
     * @param update
     */
    protected void parse(Context context, final String content, boolean update) {

        try {

            // Content that is not JSON throws and lands in the catch. Only code 0 is parsed; any
            // other code skips both parsing and the cache write further down.
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.optInt("code");
            if (code == 0) {

                JSONObject jsonRet = jsonObject.optJSONObject("ret");

                // Returning here leaves configList, the stored version and the cache file
                // unchanged.
                if (jsonRet == null || !jsonRet.has("configVersion")) {
                    return;
                }

                // The list is cleared only after the version check, so a response without
                // configVersion does not wipe the current list.
                configList.clear();

                // The version is saved before the items are read. If reading then fails, the catch
                // resets it to "0".
                HeSharedPreferences.put(context, VERSONTAG, jsonRet.optString("configVersion"));


                JSONArray jsonArrayConfig = jsonRet.optJSONArray("config");

                // A missing config array makes jsonArrayConfig null, which throws and is handled
                // by the catch. The same happens for a missing network object at getJSONObject
                // below.
                for (int i = 0; i < jsonArrayConfig.length(); i++) {
                    JSONObject child = jsonArrayConfig.getJSONObject(i);

                    HeDcConfigInfo heDcConfigInfo = new HeDcConfigInfo();
                    // Optional flags are set only when the key is present; otherwise
                    // HeDcConfigInfo keeps its own defaults.
                    if (child.has("distinct")) {
                        heDcConfigInfo.setDistinct(child.optBoolean("distinct"));
                    }
                    if (child.has("event_extra")) {
                        heDcConfigInfo.setEventExtra(child.optBoolean("event_extra"));
                    }
                    if (child.has("server_process")) {
                        heDcConfigInfo.setServerProcess(child.optBoolean("server_process"));
                    }
                    if (child.has("event_name")) {
                        heDcConfigInfo.setEventId(child.optString("event_name"));
                    }


                    HashMap<String, String> networkMap = new HashMap<>();
                    JSONObject jsonObjectNet = child.getJSONObject("network");

                    Iterator<String> keys = jsonObjectNet.keys();

                    // Every network key is mapped to its value read as a string.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObjectNet.optString(key);
                        networkMap.put(key, value);
                    }

                    heDcConfigInfo.setNetworkMap(networkMap);


                    JSONArray jsonArraySchema = child.optJSONArray("schema");

                    HashMap<String, String> schemaMap = new HashMap<>();

                    // Example: schema
                    // [{event_value:"purchase"},{event_type:"price",event_value:"amount"}] adds
                    // "purchase" to acTypeSet and yields the fieldMap {price=amount}.
                    for (int j = 0; j < jsonArraySchema.length(); j++) {
                        JSONObject jsonObjectS = jsonArraySchema.getJSONObject(j);

                        String eventValue = jsonObjectS.optString("event_value");
                        String eventType = jsonObjectS.optString("event_type");

                        //第一项为事件组，其余为字段映射
                        if (j == 0) {
                            acTypeSet.add(eventValue);
                        } else {
                            schemaMap.put(eventType, eventValue);
                        }

                    }

                    heDcConfigInfo.setFieldMap(schemaMap);

                    configList.add(heDcConfigInfo);
                }

                for (String ac : acTypeSet) {
                    HeLog.d(TAG + "当前事件组为： " + ac);
                }
            }

            // Only server responses (update true) are written back, replacing the cached copy read
            // on the next start.
            if (update && code == 0) {
                String filePath = getCachePath(context) + getConfigName();
                FileUtils.writeFilesToCache(content, filePath);
            }

        } catch (Exception e) {
            HeLog.e(TAG, "dc config Exception", e);
            // Resetting the version makes the next download request send "0". configList may still
            // hold items parsed before the failure.
            HeSharedPreferences.put(context, VERSONTAG, "0");
        }

    }

    /**
     * Runs asynchronously. On success the response is parsed and cached; otherwise the response
     * text is reported as a DC_CONFIG step with value 0.
     */
    protected void downloadConfigAndUpdate(final Context context) {


        String appId = HeSDKBuilder.getInstance().getAppId();
        String platform = HeSDKBuilder.getInstance().getDcPlatform();

        Parameter parameter = new Parameter();
        parameter.add("appId", appId);
        // Sends the value from getLocalConfigVersion, which is "0" when nothing usable is cached.
        parameter.add("configVersion", getLocalConfigVersion(context));
        parameter.add("platform", platform);

        HeSDKConfigHelper.getInstance().getDcDyConfig(context, parameter, new HeSDKNetCallback() {

            @Override
            public void onResult(ResultCode code, String rsp) {
                // An empty body counts as a failure even when the code is SUCCESS.
                if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(rsp)) {
                    parse(context, rsp, true);

                } else {
                    //上报错误
                    HeSDKAnalyticHelper.getInstance().dcServer(DcStep.DC_CONFIG.getStep(), rsp, 0L);
                }

            }

        });

    }

    public void initDcDynamicConfig(Activity activity) {

        String channelName = HeSDKBuilder.getInstance().getChannelName();
        String pfname = HeSDKBuilder.getInstance().getDcPlatform();

        if (TextUtils.isEmpty(channelName)) {
            return;
        }

        // Proceeds when the channel is googleplay or the platform is he_tt. An empty channel name
        // has already stopped it above, even for he_tt.
        if (!"googleplay".equals(channelName) && !"he_tt".equals(pfname)) {
            return;
        }

        HeLog.d(TAG + " 当前需要请求三方动态化打点配置文件");

        String jsonRet = "";
        String filePath = getCachePath(activity) + getConfigName();

        // On first run the bundled asset named after the platform, for example
        // he_tt_dc_config.json, seeds the cache, so later starts read the cached copy instead.
        if (!FileUtils.cacheIsExists(filePath)) {
            jsonRet = CommonUtils.readAssetsTxt(activity, HeSDKBuilder.getInstance().getDcPlatform() + "_dc_config.json");
            FileUtils.writeFilesToCache(jsonRet, filePath);
        } else {
            jsonRet = FileUtils.readFilesFromCache(filePath);
        }

        if (!TextUtils.isEmpty(jsonRet)) {
            // Parsed with update false, so the file just read is not rewritten. This also stores
            // its configVersion, which the download then sends.
            parse(activity, jsonRet, false);
        }

        // The application context is passed, so the async callback holds it instead of the
        // activity.
        downloadConfigAndUpdate(activity.getApplication());

    }

    protected String getConfigName() {
        return "dc_dynamic_config";
    }

}
