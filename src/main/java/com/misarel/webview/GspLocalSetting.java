/*
 * Singleton wrapper over SharedPreferences that stores strings under the names of KEY values. It
 * uses either a private default file or a second file named after GspMetaInfo's package name plus
 * ".InstallInfo", which is used only for the InstallKey entry.
 */
package com.misarel.webview;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.gsp.android.GspMetaInfo;

public class GspLocalSetting{
    private GspLocalSetting(){}
    /**
     * Default preferences file for the public get and set methods.
     */
    private static final String GSPCLIENTCONFIG = "misarel_gsp_local_setting";
    public enum KEY
    {
        ad_feed_back,
        config_version,
        game_config_info_json_fromat,
        gsp_data_count,
        data_all_key,
        pay_failed_orders,
        InstallKey,
        metahive_gsp_appid,
        metahive_gsp_appkey,
        metahive_game_userid,
    }

    private static GspLocalSetting instance = new GspLocalSetting();

    public static GspLocalSetting getInstance() {
        return instance;
    }


    public String getStringValueByKey(Context context, KEY stringKey) {
        return getStringValueByKey(context, stringKey, "");
    }

    /**
     * A missing key returns def; the two-argument overload passes an empty string.
     */
    public String getStringValueByKey(Context context, KEY stringKey, String def) {
        SharedPreferences settings = context.getSharedPreferences(GSPCLIENTCONFIG, Context.MODE_PRIVATE);
        return settings.getString(stringKey.toString(),def);
    }

    //读取引擎的缓存文件
    public String getStringValueByKeyWithEngineSameCacheFile(Context context) {
        // Returns null, not an empty string, when no install value is stored.
        SharedPreferences settings = context.getSharedPreferences(GspMetaInfo.getInstance().getPackageName() + ".InstallInfo", Context.MODE_PRIVATE);
        return settings.getString(KEY.InstallKey.toString(), null);
    }


    public void setStringValueByKey(Context context, KEY stringKey, String value) {
        setStringValueByKey(context, GSPCLIENTCONFIG, stringKey, value);
    }

    //写到引擎的缓存文件
    public void setStringValueByKeyWithEngineSameCacheFile(Context context, String value) {
        setStringValueByKey(context, GspMetaInfo.getInstance().getPackageName() + ".InstallInfo", KEY.InstallKey, value);
    }

    //写到指定的缓存文件
    private void setStringValueByKey(Context context, String fileName, KEY stringKey, String value) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(stringKey.toString(), value);
        editor.commit();
    }
}
