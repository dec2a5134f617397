/*
 * Builds a single ad adapter by reflection and keeps it for lookup. The asset config key
 * gsp_class_names_ads supplies a suffix that is appended to com.misarel.hei.advert.AdAdapter to
 * form the class name. The new instance is stored under that suffix, so getAdAdapter must be
 * called with the same suffix string, and it returns null until initAdsAdapters has succeeded.
 */
package com.misarel.hei.adapter;

import android.content.Context;

import com.misarel.hei.adapter.function.AdvertAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;

import java.util.HashMap;
import java.util.Map;

public class AdAdapterFactory {
    private static final String TAG = "[AdAdapterFactory] ";
    private static AdAdapterFactory instance = null;
    private final String PACKAGE_NAME = "com.misarel.hei.advert.AdAdapter";

    private boolean channelInit = false;
    private final Map<String, AdvertAdapterBase> _adAdapters;

    private AdAdapterFactory() {
        this._adAdapters = new HashMap();
    }

    public static AdAdapterFactory getInstance() {
        if(null == instance) {
            instance = new AdAdapterFactory();
        }

        return instance;
    }

    public AdvertAdapterBase getAdAdapter(String platform) {
        return this._adAdapters.get(platform);
    }

    public void initAdsAdapters(Context context) {
        // The flag is set only after the instance is stored, so a failed attempt lets a later call
        // try again.
        if(!this.channelInit) {
            try {
                PropertiesUtils config = PropertiesUtils.getInstance();
                String sdkCode = config.getBasicConfigValueFromAssets(context, "gsp_class_names_ads");
                String className = "com.misarel.hei.advert.AdAdapter" + sdkCode;
                HeLog.i("[AdAdapterFactory]  准备实例化 : " + "com.misarel.hei.advert.AdAdapter" + sdkCode);
                Class clsSDK = Class.forName(className);
                if(null == clsSDK) {
                    HeLog.d("[AdAdapterFactory]  实例化SDK" + className + ", 失败  class not find ");
                    return;
                }

                // asSubclass throws ClassCastException when the class does not extend
                // AdvertAdapterBase; the catch below logs it and nothing is stored.
                clsSDK.asSubclass(AdvertAdapterBase.class);
                AdvertAdapterBase pObj = (AdvertAdapterBase)clsSDK.newInstance();
                this._adAdapters.put(sdkCode, pObj);

                HeLog.d("[AdAdapterFactory]  实例化SDK" + className + ", 地址 = " + pObj);
                this.channelInit = true;
            } catch (Exception e) {
                HeLog.i("[AdAdapterFactory]  实例化SDK 失败 Exception ： " + e.getMessage());
            }
        }

    }
}
