/*
 * Keeps per-channel payment product tables in memory, loaded from a JSON payment config. At
 * startup, initPaymentDynamicConfig fills the table from the cached file; when no cache exists, it
 * first copies a bundled assets file into the cache. downloadConfig then sends the stored version
 * to the config service, and on a usable response parse replaces that channel's table and rewrites
 * the cache. Both paths share the static channelConfigMap and the version kept in shared
 * preferences, and both then ask HeSDKPayHelper to request product info (the download path only on
 * result 1). Lookups read only the in-memory table.
 */
package com.misarel.hei.android.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.HeSDKConfigInfo;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付配置Manager
 *     <p>
 *     初始化时读取本地缓存的支付配置文件，缓存不存在则读取assets中的静态配置文件并写入缓存，
 *     解析后存入map表并请求商品信息。</p>
 *     <p>联网时从服务端下载最新的支付配置，解析成功后更新map表和缓存，并重新请求商品信息。</p>
 */
public class PaymentConfigManager {

    private static final String TAG = "[PayConfigManager] ";
    /**
     * Shared-preferences key for the config version; parse sets it from ret.version and resets it
     * to "0" when parsing throws.
     */
    private static final String VERSONTAG = "he_payconfig_version";

    /** 按渠道存放的productInfo表 */
    private static Map<String, Map<String, PaymentInfo>> channelConfigMap = new HashMap<>();

    private PaymentConfigManager() {
    }

    /**
     * Holder class: instance is created when getInstance first touches Inner, and JVM class
     * initialization runs that only once.
     */
    private static class Inner {
        private final static PaymentConfigManager instance = new PaymentConfigManager();
    }

    public static PaymentConfigManager getInstance() {
        return Inner.instance;
    }

    /**
     * 获取本地配置文件版本号，无版本号或无缓存文件时为"0"
     */
    protected String getLocalConfigVersion(Context context) {
        // A stored version counts only while the cache file also exists; a version left in
        // preferences after the file is gone still yields "0".
        String version = HeSharedPreferences.getString(context, VERSONTAG);
        if (TextUtils.isEmpty(version) || !FileUtils.cacheIsExists(getFilePath(context))) {
            version = "0";
        }
        return version;
    }

    /**
     * 获取本地配置文件路径
     */
    protected String getFilePath(Context context) {
        // The cache file is the SDK's local config directory plus getConfigName(), shared by the
        // read, write and existence checks.
        return HeSDKConfigInfo.getInstance().getLocalConfigPath(context) + getConfigName();
    }

    /**
     * 解析支付配置文件
     *
     * @param context
     * @param jsonString
     * @param channelAppId 渠道方AppId
     * @param channelName        渠道的sdkcode
     * @param updateCacheFromRemote 是否写缓存
     * @param callback
     */
    protected void parse(Context context, String jsonString, String channelAppId, String channelName,
            boolean updateCacheFromRemote, ChannelSDKCallback callback) {
        try {
            // Callback results: 1 means handled, 0 means failed; a non-zero top-level code gives
            // 0, while a missing ret or ret.version gives 1 without touching the table.
            JSONObject resultJso = new JSONObject(jsonString);
            int resultCode = resultJso.optInt("code");
            if (resultCode != 0) {
                callback.onResult(0, 0, "");
                return;
            }
            JSONObject retObject = resultJso.optJSONObject("ret");
            if (retObject == null || !retObject.has("version")) {
                callback.onResult(1, 0, "");
                return;
            }

            /* 保存支付配置文件版本号到SharedPreferences */
            HeSharedPreferences.put(context, VERSONTAG, retObject.optString("version"));
            // The version is saved before products are checked, so it is kept even when this
            // channel is absent from products.
            JSONObject productSet = retObject.optJSONObject("products");
            HeLog.d(TAG + " Parse Config channelName:" + channelName);
            // Example:
            // {"code":0,"ret":{"version":"3","products":{"ch":{"p1":{"goodsId":"g1","sku":"s1"}}}}}
            // with channelName "ch" yields {p1 -> goodsId g1, sku s1, skuType ""} and result 1;
            // missing fields become empty strings via optString.
            if (productSet != null && productSet.has(channelName)) {
                JSONObject channelProductObj = productSet.getJSONObject(channelName);
                Map<String, PaymentInfo> productMap = new HashMap<String, PaymentInfo>();
                Iterator<String> keys = channelProductObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getJSONObject throws when an entry is not an object; the catch below then
                    // resets the version to "0" and reports 0.
                    JSONObject channelProduct = channelProductObj.getJSONObject(key);
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.setGoodsId(channelProduct.optString("goodsId"));
                    paymentInfo.setSku(channelProduct.optString("sku"));
                    paymentInfo.setSkuType(channelProduct.optString("skuType"));
                    productMap.put(key, paymentInfo);
                }

                HeLog.d(TAG + " Parse Config channelConfigMap  sdkCode:  " + channelName + "  size : " + productMap.size());
                // Replaces any earlier table for this channel; other channels' entries are
                // untouched.
                channelConfigMap.put(channelName, productMap);

                // Only downloaded text is written here; the startup path passes false because its
                // text already came from, or was just copied into, the cache. The whole response
                // is cached, including other channels.
                if (updateCacheFromRemote) {
                    FileUtils.writeFilesToCache(jsonString, getFilePath(context));
                }
                callback.onResult(1, 0, "");
            } else {
                HeLog.d(TAG + " Parse Config 不包含此计费渠道:" + channelName);
                callback.onResult(0, 0, "");
            }
        } catch (Exception e) {
            HeLog.e(TAG, " Parse Config 支付配置文件解析出现异常", e);
            // With the version at "0", the next download request sends version 0.
            HeSharedPreferences.put(context, VERSONTAG, "0");
            callback.onResult(0, 0, "");
        }
    }

    /**
     * 下载并更新支付配置
     * @param context
     * @param channelAppId 渠道方AppId
     * @param channelName 渠道的编码
     * @param callback
     */
    protected void downloadConfigAndUpdate(Context context, String channelAppId, String channelName,
            ChannelSDKCallback callback) {
        String gameId = HeSDKBuilder.getInstance().getAppId();
        String dcPlatform = HeSDKBuilder.getInstance().getDcPlatform();

        // Request parameters: app id, the local version from getLocalConfigVersion, the platform
        // and the package name.
        Parameter parameter = new Parameter();
        parameter.add("appId", gameId);
        parameter.add("version", getLocalConfigVersion(context));
        parameter.add("platform", dcPlatform);
        parameter.add("packageName", SysUtils.getPackageName(context));

        // 请求支付配置的接口
        HeSDKConfigHelper.getInstance().getPaymentConfig(context, parameter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String response) {
                // Empty text, the literal "null" or "{}" count as no usable config: the raw
                // response goes to analytics, the callback gets 0, and the in-memory table stays
                // as it was.
                if (resultCode == ResultCode.SUCCESS && !TextUtils.isEmpty(response) && !"null".equals(response)
                        && !"{}".equals(response)) {
                    HeLog.d(TAG + " downloadConfigAndUpdate 计费文件信息缓存成功 ");
                    /* 成功则获取jsonString，用于解析支付配置 */
                    parse(context, response, channelAppId, channelName, true, callback);
                } else {
                    HeLog.e(TAG + " downloadConfigAndUpdate 服务器无新版本计费文件或者计费文件下载失败"
                            + "，本地无计费文件信息，此时服务器响应结果为：" + response);
                    HeSDKAnalyticHelper.getInstance().dcServer(DcStep.PAYMENT_CONFIG.getBefore(), response, 0L);
                    if (callback != null) {
                        callback.onResult(0, 0, "");
                    }
                }
            }
        });
    }

    /**
     * 获取product商品详细信息
     *
     * @param channelName 渠道sdkcode
     * @param productKey 产品CPid
     * @return 商品信息，不存在时为null
     */
    public PaymentInfo getPaymentInfo(String channelName, String productKey) {
        // Returns null when the channel has no table or the product key is absent.
        Map<String, PaymentInfo> paymentInfoMap = getAllProducInfos(channelName);
        if (paymentInfoMap != null) {
            return paymentInfoMap.get(productKey);
        }
        return null;
    }

    public Map<String, PaymentInfo> getAllProducInfos(String channelName) {
        return channelConfigMap.get(channelName);
    }

    /**
     * Returns a fresh list of the channel's entries, in HashMap iteration order rather than config
     * order; an unknown or empty channel gives an empty list.
     */
    public List<PaymentInfo> getAllProducInfoList(String channelName) {
        List<PaymentInfo> list = new ArrayList<>();
        if (channelConfigMap == null && channelConfigMap.size() == 0) {
            return list;
        }

        Map<String, PaymentInfo> map = channelConfigMap.get(channelName);
        if (map == null || map.size() == 0) {
            return list;
        }

        for (PaymentInfo paymentInfo : map.values()) {
            list.add(paymentInfo);
        }
        return list;
    }

    public void updateProductData(String channelName, Map<String, PaymentInfo> map) {
        Map<String, PaymentInfo> channlMap = channelConfigMap.get(channelName);
        // Only keys already in the channel's table are replaced; extra keys in map are ignored, so
        // the table's key set never grows here.
        for (Map.Entry<String, PaymentInfo> entry : channlMap.entrySet()) {
            if (map.containsKey(entry.getKey())) {
                channlMap.put(entry.getKey(), map.get(entry.getKey()));
            }
        }
    }

    /**
     * 初始化支付配置文件
     *
     * @param activity
     */
    public void initPaymentDynamicConfig(final Activity activity) {
        final String channelName = HeSDKBuilder.getInstance().getChannelName();
        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        // Runs only when the channel's adapter exists and its getPaymentConfig() is true.
        if (channelAdapterBase != null && channelAdapterBase.getPaymentConfig()) {
            HeLog.d(TAG + " 当前" + channelName + " 渠道需要请求计费文件配置");
            String channelAppId = channelAdapterBase.getPayAdapter().getChannelAppId();

            /* 缓存不存在时读取assets中的配置文件，否则读取缓存 */
            String jsonString;
            // On first run the bundled file named <dcPlatform>_payment_config.json is copied into
            // the cache, so later starts read the cache, which downloads may since have rewritten.
            if (!FileUtils.cacheIsExists(getFilePath(activity))) {
                /* 写入本地路径 */
                String assetsPaymentFile = CommonUtils.readAssetsTxt(activity,
                        HeSDKBuilder.getInstance().getDcPlatform() + "_payment_config.json");
                jsonString = assetsPaymentFile;
                FileUtils.writeFilesToCache(jsonString, getFilePath(activity));
            } else {
                jsonString = FileUtils.readFilesFromCache(getFilePath(activity));
            }

            // When both sources give empty text, nothing is parsed and no product request is made.
            if (!TextUtils.isEmpty(jsonString)) {

                /* 本地文件解析成channelConfigMap */
                parse(activity, jsonString, channelAppId, channelName, false, new ChannelSDKCallback() {
                    @Override
                    public void onResult(int result, int msgType, String jsonData) {
                        HeLog.d(TAG + "initPaymentDynamicConfig parse cache success");
                        if (channelAdapterBase != null && channelAdapterBase.getPaymentConfig()) {
                            HeSDKPayHelper.getInstance().requestAllProductInfo(activity, channelName);
                        }
                    }
                });
            }
        }
    }

    /**
     * 联网时下载最新的支付配置
     */
    public void downloadConfig() {
        Activity activity = HeSDKBuilder.getInstance().getActivity();
        // Without a network connection nothing is requested and the current table stays in use.
        if (!NetworkUtils.isConnect(activity)) {
            return;
        }

        final String channelName = HeSDKBuilder.getInstance().getChannelName();
        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapterBase != null && channelAdapterBase.getPaymentConfig()) {
            HeLog.d(TAG + " 当前" + channelName + " 渠道需要请求计费文件配置");
            final String channelAppId = channelAdapterBase.getPayAdapter().getChannelAppId();
            /* 下载支付配置，并在解析（下载的）配置的时候更新配置 */
            downloadConfigAndUpdate(activity.getApplication(), channelAppId, channelName,
                    new ChannelSDKCallback() {
                        @Override
                        public void onResult(int result, int msgType, String jsonData) {
                            // Product info is requested only on result 1, which parse also returns
                            // when ret or its version is missing.
                            if (result == 1) {
                                if (channelAdapterBase != null && channelAdapterBase.getPaymentConfig()) {
                                    HeSDKPayHelper.getInstance().requestAllProductInfo(activity, channelName);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Cache file name appended to the local config directory in getFilePath; being protected and
     * non-final, a subclass can return another name.
     */
    protected String getConfigName() {
        return "payment_dynamic_config";
    }
}
