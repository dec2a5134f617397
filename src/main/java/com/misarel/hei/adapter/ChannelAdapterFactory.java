/*
 * Instantiates channel adapters by reflection and indexes each one in a shared map under several
 * keys. Built-in adapters come from a comma-separated suffix list in the asset config key
 * gsp_class_names and load through the app class loader. Hotfix adapters come from a suffix list
 * saved in preferences for the current version code and load from a jar in the cache directory.
 * Each adapter is stored under its channel name and under each of its login, payment and share
 * type strings, and a key shared by two adapters ends up pointing at the one loaded last.
 */
package com.misarel.hei.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChannelAdapterFactory {
    private static final String TAG = "[ChannelAdapterFactory] ";
    private static ChannelAdapterFactory instance = null;
    private final String PACKAGE_NAME = "com.misarel.hei.channel.ChannelAdapter";

    private static boolean channelInit = false;
    private static boolean channelHotfixInit = false;
    /**
     * Values repeat: one adapter is stored once per key it declares, and a later put with the same
     * key replaces the earlier adapter.
     */
    private Map<String, ChannelAdapterBase> _channelAdapters;

    private ChannelAdapterFactory() {
        this._channelAdapters = new HashMap();
    }

    public static ChannelAdapterFactory getInstance() {
        if(null == instance) {
            instance = new ChannelAdapterFactory();
        }

        return instance;
    }

    public ChannelAdapterBase getChannelAdapter(String platform) {
        return this._channelAdapters.get(platform);
    }

    /**
     * Returns the internal map itself, so iterating its values can visit the same adapter several
     * times, and changes made by callers affect later lookups.
     */
    public Map<String, ChannelAdapterBase> getAllChannelAdapter() {
        return this._channelAdapters;
    }

    public void initChannelAdapters(Context context) {
        // The flag is set before loading, so a second call does nothing even if every class failed
        // to load.
        if(!channelInit) {
            channelInit = true;
            PropertiesUtils config = PropertiesUtils.getInstance();
            String sdkCodes = config.getBasicConfigValueFromAssets(context, "gsp_class_names");
            // For example a value of A,B yields the suffixes A and B, which become ChannelAdapterA
            // and ChannelAdapterB; no trimming is done, so a space after a comma becomes part of
            // the class name.
            String[] classNames = sdkCodes.split(",");
            this.loadChannelAdapters(context, classNames);
        }

    }

    public void initHotFixChannelAdapters(Context context) {
        if(!channelHotfixInit) {
            channelHotfixInit = true;
            // The key includes the current version code, so a list saved under another app version
            // is not read and no hotfix adapters load.
            String sdkCodesHotfix = HeSharedPreferences.getString(context, "he_sdkcodes_" + SysUtils.getVersionCode(context));
            if(TextUtils.isEmpty(sdkCodesHotfix)) {
                return;
            }

            String[] classNames = sdkCodesHotfix.split(",");
            this.loadHotfixChannelAdapters(context, classNames);
        }

    }

    public void loadChannelAdapters(Context context, String[] classNames) {
        if(null == classNames || classNames.length == 0) {
            return;
        }

        // Each class is tried inside its own try block, so one missing or failing class is logged
        // and the loop goes on with the next suffix.
        for(int i = 0; i < classNames.length; ++i) {
            try {
                String className = classNames[i];
                className = "com.misarel.hei.channel.ChannelAdapter" + className;
                HeLog.d("[ChannelAdapterFactory]  准备实例化 : " + "com.misarel.hei.channel.ChannelAdapter" + classNames[i]);
                Class clsSDK = Class.forName(className);
                if(null == clsSDK) {
                    HeLog.e("[ChannelAdapterFactory]  实例化SDK" + className + ", 失败  class not find ");
                } else {
                    // asSubclass throws ClassCastException for a class outside the
                    // ChannelAdapterBase hierarchy, which skips that instance.
                    clsSDK.asSubclass(ChannelAdapterBase.class);
                    ChannelAdapterBase pObj = (ChannelAdapterBase)clsSDK.newInstance();
                    // The channel name key is written first, then the login, payment and share
                    // types; if any of those strings matches a key from an adapter loaded earlier,
                    // that entry now points at this adapter.
                    this._channelAdapters.put(pObj.getChannelName(), pObj);
                    HeLog.d("[ChannelAdapterFactory]  实例化SDK" + className + ", 地址 = " + pObj);
                    String loginTypes = pObj.getLoginTypes();
                    String paymentTypes;
                    int j;
                    String[] types;
                    if(!TextUtils.isEmpty(loginTypes)) {
                        // A null or empty type string adds no keys, since TextUtils.isEmpty covers
                        // both cases.
                        types = loginTypes.split(",");

                        for(j = 0; j < types.length; ++j) {
                            this._channelAdapters.put(types[j], pObj);
                            HeLog.d("[ChannelAdapterFactory]  SDK  LoginTypes :    " + types[j]);
                        }
                    }

                    paymentTypes = pObj.getPaymentTypes();
                    if(!TextUtils.isEmpty(paymentTypes)) {
                        types = paymentTypes.split(",");

                        for(j = 0; j < types.length; ++j) {
                            this._channelAdapters.put(types[j], pObj);
                            HeLog.d("[ChannelAdapterFactory]  SDK  PayTypes :    " + types[j]);
                        }
                    }

                    String shareTypes = pObj.getShareTypes();
                    if(!TextUtils.isEmpty(shareTypes)) {
                        String[] shareTypeList = shareTypes.split(",");

                        for(j = 0; j < shareTypeList.length; ++j) {
                            this._channelAdapters.put(shareTypeList[j], pObj);
                            HeLog.d("[ChannelAdapterFactory]  SDK  ShareTypes :    " + shareTypeList[j]);
                        }
                    }

                    channelInit = true;
                }
            } catch (Exception e) {
                HeLog.e("[ChannelAdapterFactory]  实例化SDK 失败 Exception ： " + e.getMessage());
            }
        }

    }

    public void loadHotfixChannelAdapters(Context context, String[] classNames) {
        if(null == classNames || classNames.length == 0) {
            return;
        }

        // The cache directory serves both as the parent of HotConfig/sdk_hotfix.jar and as the
        // output directory for the optimized dex.
        File dexFile = context.getCacheDir();
        String cacheof = dexFile.getAbsolutePath() + File.separator + "HotConfig" + File.separator + "sdk_hotfix.jar";
        // When the jar is absent the method returns quietly while the caller's flag stays set, so
        // later calls to initHotFixChannelAdapters do not retry.
        if(!(new File(cacheof)).exists()) {
            return;
        }

        // The app class loader is the parent and is asked first, so a suffix whose class also
        // exists in the app resolves to the app's copy rather than the jar's.
        DexClassLoader cl = new DexClassLoader(cacheof, dexFile.getAbsolutePath(), null, context.getClassLoader());

        for(int i = 0; i < classNames.length; ++i) {
            try {
                String className = classNames[i];
                className = "com.misarel.hei.channel.ChannelAdapter" + className;
                HeLog.d("[ChannelAdapterFactory]  准备实例化 : " + "com.misarel.hei.channel.ChannelAdapter" + classNames[i]);
                Class clsSDK = cl.loadClass(className);
                if(null == clsSDK) {
                    HeLog.e("[ChannelAdapterFactory]  实例化SDK" + className + ", 失败  class not find ");
                } else {
                    clsSDK.asSubclass(ChannelAdapterBase.class);
                    ChannelAdapterBase pObj = (ChannelAdapterBase)clsSDK.newInstance();
                    // These entries replace those from loadChannelAdapters whenever a hotfix
                    // adapter uses the same channel name or type string, so running the hotfix
                    // load after the built-in load lets hotfix adapters win.
                    this._channelAdapters.put(pObj.getChannelName(), pObj);
                    HeLog.d("[ChannelAdapterFactory]  实例化SDK" + className + ", 地址 = " + pObj);
                    String loginTypes = pObj.getLoginTypes();
                    String paymentTypes;
                    int j;
                    String[] types;
                    if(!TextUtils.isEmpty(loginTypes)) {
                        types = loginTypes.split(",");

                        for(j = 0; j < types.length; ++j) {
                            this._channelAdapters.put(types[j], pObj);
                            HeLog.d("[ChannelAdapterFactory]  SDK  LoginTypes :    " + types[j]);
                        }
                    }

                    paymentTypes = pObj.getPaymentTypes();
                    if(!TextUtils.isEmpty(paymentTypes)) {
                        types = paymentTypes.split(",");

                        for(j = 0; j < types.length; ++j) {
                            this._channelAdapters.put(types[j], pObj);
                            HeLog.d("[ChannelAdapterFactory]  SDK  PayTypes :    " + types[j]);
                        }
                    }

                    String shareTypes = pObj.getShareTypes();
                    if(!TextUtils.isEmpty(shareTypes)) {
                        String[] shareTypeList = shareTypes.split(",");

                        for(j = 0; j < shareTypeList.length; ++j) {
                            this._channelAdapters.put(shareTypeList[j], pObj);
                            HeLog.d("[ChannelAdapterFactory]  SDK  ShareTypes :    " + shareTypeList[j]);
                        }
                    }

                    // Set only after a successful instance, though initHotFixChannelAdapters has
                    // already set it before calling in.
                    channelHotfixInit = true;
                }
            } catch (Exception e) {
                HeLog.e("[ChannelAdapterFactory]  实例化SDK 失败 Exception ： " + e.getMessage());
            }
        }

    }
}
