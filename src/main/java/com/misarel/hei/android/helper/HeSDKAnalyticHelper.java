/*
 * Collects SDK analytics events (payment, login, bind, share, push, server steps) into string maps
 * and hands them to one GspDcAgent through record. record first runs config-driven matching, then
 * appends app, user and device fields. For the googleplay channel, compileDc matches each event
 * against DcConfigManager entries. A matching entry either forwards a named event to channel
 * analytics adapters through logEvent, or posts the entry to a server whose reply lists events to
 * forward the same way. Per-user dedup flags live in HeSharedPreferences, and getInstance must run
 * first because it is what sets the shared dcAgent.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.adapter.interfaces.IAnalyticAgent;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IAnalyticAgent; the nine-argument dcPayment is the interface override, and the other
 * public methods are called on the instance returned by getInstance.
 */
public class HeSDKAnalyticHelper implements IAnalyticAgent {

    private static final String TAG = "[HeSDKAnalytic] ";
    /**
     * Set together with dcAgent on the first getInstance call.
     */
    private static HeSDKAnalyticHelper instance;
    /**
     * Static but only assigned inside getInstance; until then record and initDcSDK2 skip the agent
     * because both null-check it.
     */
    private static GspDcAgent dcAgent;

    /**
     * Creates the instance and captures GspDcAgent's singleton on the first call; later calls
     * return the same object without refreshing dcAgent.
     */
    public static HeSDKAnalyticHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAnalyticHelper();
            dcAgent = GspDcAgent.getInstance();
        }
        return instance;
    }

    /**
     * channelEvent maps a channel name to the event name that channel should receive; each name is
     * resolved through ChannelAdapterFactory and its analytics adapter gets the same eventMap. A
     * null or empty channelEvent does nothing, and an unknown channel or one without an analytics
     * adapter is logged and skipped while the loop goes on.
     */
    public void logEvent(Activity activity, Map<String, String> channelEvent, Map<String, String> eventMap) {
        // Debug pass only; the dispatch below walks the map a second time.
        if (channelEvent != null) {
            for (Map.Entry<String, String> entry : channelEvent.entrySet()) {
                HeLog.d(TAG + "onEvent call ..." + entry.getKey() + "  " + entry.getValue());
            }
        }
        if (channelEvent != null && channelEvent.size() > 0) {
            for (Map.Entry<String, String> entry : channelEvent.entrySet()) {
                String channel = entry.getKey();
                String event = entry.getValue();
                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channel);
                if (channelAdapter != null) {
                    AnalyticAdapterBase analyticAdapter = channelAdapter.getAnalyticAdapter();
                    if (analyticAdapter != null) {
                        // eventMap may be null here, for example when compileDc passes null
                        // because the config entry has isEventExtra false.
                        analyticAdapter.onEvent(activity, event, eventMap);
                    } else {
                        HeLog.d(TAG + "analyticAdapter null ...");
                    }
                } else {
                    HeLog.d(TAG + "channelAdapter null ...");
                }
            }
        }
    }

    /**
     * Convenience overloads reduce the error code to its int value, set retry to false and both
     * timings to 0 unless given; the first two take the pay type from HeSDKBuilder's pay channel
     * name.
     */
    public void dcPaymentStatus(HeiErrorCode code, String paySId, String orderId, String product,
                                String goodId) {

        dcPayment(code.getValue(), paySId, orderId, product, goodId,
                HeSDKBuilder.getInstance().getPayChannelName(), false, 0, 0, null);
    }

    public void dcPaymentStatus(HeiErrorCode code, String paySId, String orderId, String product,
                                String goodId, Map<String, String> eventMap) {

        dcPayment(code.getValue(), paySId, orderId, product, goodId,
                HeSDKBuilder.getInstance().getPayChannelName(), false, 0, 0, eventMap);
    }

    public void dcPaymentStatus(HeiErrorCode code, String paySId, String orderId, String product,
                                String goodId, String payType, boolean retry) {

        // Goes through the nine-argument override, which supplies an empty extra map rather than
        // null.
        dcPayment(code.getValue(), paySId, orderId, product, goodId, payType, retry, 0, 0);
    }


    public void dcPaymentStatus(HeiErrorCode code, String paySId, String orderId, String product,
                                String goodId, String payType, boolean retry, Map<String, String> eventMap) {

        dcPayment(code.getValue(), paySId, orderId, product, goodId, payType, retry, 0, 0, eventMap);
    }

    /**
     * 支付code  pay_code
     *
     * @param result
     * @param paySId
     * @param orderId
     * @param product
     * @param goodId
     * @param payType
     * @param retry
     */
    public void dcPayment(int result, String paySId, String orderId, String product,
                          String goodId, String payType, boolean retry, long intertime, long loadAllTime,
                          Map<String, String> eventMap) {

        //初始化dc未成功的情况下，不再打点
        if (!HeSDKBuilder.getInstance().isInitDcSuccess()) {
            // Only payment events check DC init success; every other dc method records
            // unconditionally.
            return;
        }

        HashMap<String, String> mapData = new HashMap<String, String>();
        mapData.put("category", "hei");
        // paySId must be non-null; a step such as c_pay_hecashier_confirm is filed under
        // hecashier, and any other step under payment.
        if (paySId.startsWith("c_pay_hecashier")) {
            mapData.put("sub_category", "hecashier");
        }else {
            mapData.put("sub_category", "payment");
        }
        mapData.put("pay_message", product);
        mapData.put("pay_step", paySId);
        // Numbers and booleans become strings by concatenation, e.g. result 0 gives "0" and retry
        // false gives "false".
        mapData.put("pay_code", result + "");
        mapData.put("pay_type", payType);
        mapData.put("order_id", orderId);
        mapData.put("goods_id", goodId);
        mapData.put("retry_query", retry + "");
        mapData.put("inter_time", intertime + "");
        mapData.put("load_duration_all", loadAllTime + "");
        mapData.put("game_pay_sessionid", GspMetaInfo.getInstance().getGameSessionId());
        mapData.put("hesdk_pay_sessionid", GspMetaInfo.getInstance().getSdkSessionId());
        mapData.put("game_orderid", GspMetaInfo.getInstance().getGameOrderId());
        // Reads the country code saved under he_billing_country_code, defaulting to CN when
        // nothing is stored, using the builder's current Activity as context.
        mapData.put("google_countrycode", HeSharedPreferences.getString(HeSDKBuilder.getInstance()
                .getActivity(), "he_billing_country_code", "CN"));
        // pay_type and channelname both carry payType; subchannel is always empty for payments.
        mapData.put("channelname", payType);
        mapData.put("subchannel", "");
        mapData.put("user_id", HeSDKUserInfoManager.getInstance().getGameUserId());

        // Merged last, so caller-supplied keys replace any default above, including category and
        // sub_category.
        if (eventMap != null) {
            mapData.putAll(eventMap);
        }
        // Recorded as sdk_payment; record can still overwrite shared keys such as channel_uid.
        record("sdk_payment", mapData);
    }

    /**
     * Interface entry point; forwards with an empty map so the ten-argument body never gets a null
     * eventMap.
     */
    @Override
    public void dcPayment(int result, String paySId, String orderId, String product, String goodId, String payType, boolean retry, long intertime, long loadAllTime) {
        dcPayment(result, paySId, orderId, product, goodId, payType, retry, intertime, loadAllTime, new HashMap<String, String>());
    }


    /**
     * Reports the level to GspDcAgent's own dcLvlUp, then runs only config matching with
     * user_level. It does not go through record, so no common fields are added and nothing is
     * recorded under lvl_up.
     */
    public void dcLvlUp(String lvl, String serverId) {
        GspDcAgent.getInstance().dcLvlUp(lvl, serverId);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_level", lvl);
        compileDc("lvl_up", map);
    }

    /**
     * Login-type categories; getCategory is the value written to the category field.
     */
    public enum DcLoginCategory {
        LOGIN("hei_login"),
        SWITCH("hei_switch"),
        BIND("hei_bind");

        private final String category;

        DcLoginCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        /**
         * The stored values are already lowercase, so this returns the same text as getCategory.
         */
        public String getLowerCaseCategory() {
            return category.toLowerCase();
        }

        /**
         * Compares the argument exactly with the lowercased category, so get("hei_bind") returns
         * BIND while get("HEI_BIND") or null falls back to LOGIN.
         */
        public static DcLoginCategory get(String category) {
            for (DcLoginCategory item : DcLoginCategory.values()) {
                if (Objects.equals(item.getLowerCaseCategory(), category)) {
                    return item;
                }
            }
            return DcLoginCategory.LOGIN;
        }

        /**
         * Matches the enum constant name ignoring case, e.g. "switch" gives SWITCH and an unknown
         * name gives LOGIN; category must be non-null because equalsIgnoreCase is called on it.
         */
        public static DcLoginCategory getByName(String category) {
            for (DcLoginCategory item : DcLoginCategory.values()) {
                if (category.equalsIgnoreCase(item.name())) {
                    return item;
                }
            }
            return LOGIN;
        }
    }

    /**
     * category       类别
     * is_bind_account
     * channel_name   渠道名
     * sub_channel_name
     * op_step        步骤
     * op_result      结果
     * op_message     信息
     * channel_uid    渠道uid
     *
     * @param category
     * @param channelName
     * @param subChannelName
     * @param opId
     * @param opResult
     * @param msg
     * @param channelUid
     * @param isBind
     * @param status
     */
    public void dcLogin(DcLoginCategory category, String channelName, String subChannelName,
                        String opId, String opResult, String msg, String channelUid, boolean isBind, int status) {
        // Short form with inter_time and load_duration_all both 0.
        dcLogin(category, channelName, subChannelName, opId, opResult, msg, channelUid, isBind, status, 0, 0);
    }

    /**
     * Writes the login step under sdk_login, with status stored as op_seq. The channel_uid set
     * here is replaced in record by the current user's channel uid.
     */
    public void dcLogin(DcLoginCategory category, String channelName, String subChannelName,
                        String opId, String opResult, String msg, String channelUid, boolean isBind,
                        int status, long intertime, long loadAllTime) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("category", category.getCategory());
        map.put("is_bind_account", isBind + "");
        map.put("channel_name", channelName);
        map.put("sub_channel_name", subChannelName);
        map.put("op_step", opId);
        map.put("op_result", opResult);
        map.put("op_message", msg);
        map.put("channel_uid", channelUid);
        map.put("op_seq", status + "");
        map.put("inter_time", intertime + "");
        map.put("load_duration_all", loadAllTime + "");
        record("sdk_login", map);
    }

    /**
     * Same fields as dcLogin but without inter_time and load_duration_all, so those keys are
     * absent rather than 0.
     */
    public void dcLogin2(DcLoginCategory category, String channelName, String subChannelName,
                         String opId, String opResult, String msg, String channelUid, boolean isBind, int status) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("category", category.getCategory());
        map.put("is_bind_account", isBind + "");
        map.put("channel_name", channelName);
        map.put("sub_channel_name", subChannelName);
        map.put("op_step", opId);
        map.put("op_result", opResult);
        map.put("op_message", msg);
        map.put("channel_uid", channelUid);
        map.put("op_seq", status + "");
        record("sdk_login", map);
    }

    /**
     * 用户登出操作
     *
     * @param channelName
     * @param logoutId
     * @param logoutMsg
     * @param logoutResult
     */
    public void dcLogout(String channelName, String logoutId, String logoutMsg, String logoutResult) {
        // Logout shares the sdk_login event type and is told apart by category hei_logout.
        // logoutMsg goes to op_message and logoutResult to op_result, though the parameter order
        // differs.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("category", "hei_logout");
        map.put("channel_name", channelName);
        map.put("op_step", logoutId);
        map.put("op_message", logoutMsg);
        map.put("op_result", logoutResult);
        record("sdk_login", map);
    }

    /**
     * Records the caller's map as it is under sdk_login; record adds common fields into that same
     * map object, and a null map is replaced by an empty one.
     */
    public void dcUserInfo(HashMap<String, String> map) {
        record("sdk_login", map);
    }

    /**
     * Filed under sdk_login with category hei_anti; only the step and message are sent.
     */
    public void dcAnit(String opId, String opMsg) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("category", "hei_anti");
        map.put("op_step", opId);
        map.put("op_message", opMsg);
        record("sdk_login", map);
    }

    //账号绑定信息
    public void dcBind(String channelName, String bindChannelName, String chanelUid,
                       String bindChannelUid, String opId, String opMsg, String opResult, long intertime, long loadAllTime) {
        // Bind results also go to sdk_login with both the current and the bound channel
        // identities; the channel_uid taken from chanelUid is later replaced in record.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("category", "hei_bind");
        map.put("channel_name", channelName);
        map.put("channel_uid", chanelUid);
        map.put("bind_channel_name", bindChannelName); //渠道名称
        map.put("bind_channel_uid", bindChannelUid);
        map.put("op_step", opId);
        map.put("op_message", opMsg);
        map.put("op_result", opResult);
        map.put("inter_time", intertime + "");
        map.put("load_duration_all", loadAllTime + "");
        record("sdk_login", map);
    }

    public void dcBind(String channelName, String bindChannelName, String chanelUid,
                       String bindChannelUid, String opId, String opMsg, String opResult) {
        // Short form with both timings 0.
        dcBind(channelName, bindChannelName, chanelUid, bindChannelUid, opId, opMsg, opResult, 0, 0);
    }

    /**
     * The caller's map is recorded under sdk_share and receives the common fields in place.
     */
    public void dcShare(HashMap<String, String> map) {
        record("sdk_share", map);
    }

    /**
     * openId is stored under share_type, not under an id key.
     */
    public void dcMiniProgram(String openId, String opId, String opMsg, String opResult) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("category", "miniProgram");
        map.put("share_type", openId);
        map.put("op_step", opId);
        map.put("op_message", opMsg);
        map.put("op_result", opResult);
        record("sdk_share", map);
    }


    /**
     * jsonObject must be non-null. A missing body or title becomes an empty string through
     * optString, and only the presence of sdk_server_push_id decides is_local, so a payload
     * without it is reported as local.
     */
    public void dcPush(String pushStep, JSONObject jsonObject) {
        HeLog.d(TAG + " dcPush " + " push_step : " + pushStep);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("push_step", pushStep);
        // The full payload text is sent alongside the extracted fields.
        map.put("push_result", jsonObject.toString());
        map.put("sdk_server_push_body", jsonObject.optString("sdk_server_push_body"));
        map.put("sdk_server_push_title", jsonObject.optString("sdk_server_push_title"));
        if (jsonObject.has("sdk_server_push_id")) {
            map.put("sdk_server_push_id", jsonObject.optString("sdk_server_push_id"));
            map.put("is_local", "false");
        } else {
            map.put("is_local", "true");
        }

        record("game_push", map);
    }

    /**
     * The push helper passes the payload as JSON text.
     */
    public void dcPush(String pushStep, String pushResult) {
        try {
            dcPush(pushStep, new JSONObject(pushResult));
        } catch (Exception e) {
            HeLog.e(TAG, " dcPush payload is not JSON: " + pushResult, e);
        }
    }

    /**
     * Push requests go through the main channel.
     */
    public void dcPushRequest(String pushStep, String pushResult, long interTime, long loadDurationAll) {
        dcPushRequest(pushStep, pushResult, HeSDKBuilder.getInstance().getChannelName(), interTime, loadDurationAll);
    }

    /**
     * Records a push request step under game_push; unlike dcPush, there is no payload and no
     * is_local field.
     */
    public void dcPushRequest(String pushStep, String pushResult, String channelName, long interTime, long loadDurationAll) {
        HeLog.d(TAG + " dcPushRequest " + " push_step : " + pushStep);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("push_step", pushStep);
        map.put("push_result", pushResult);
        map.put("channel_name", channelName);

        map.put("inter_time", interTime + "");
        map.put("load_duration_all", loadDurationAll + "");
        record("game_push", map);
    }

    /**
     * Icon switch results go under sdk_server with category icon.
     */
    public void dcSwitchIcon(String iconName, String iconResult) {
        HeLog.d(TAG + " dcSwitchIcon " + " iconName : " + iconName);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("icon_name", iconName);
        map.put("category", "icon");
        map.put("icon_result", iconResult);

        record("sdk_server", map);
    }


    /**
     * Does nothing until getInstance has set dcAgent.
     */
    public void initDcSDK2() {
        if (dcAgent != null) {
            dcAgent.initDcSDK2();
        }
    }

    /**
     * Central sink for all events, and it changes the caller's map in place. Config matching runs
     * before the common fields are added, so dc_config field rules can only match keys the caller
     * supplied, such as pay_step or op_step, and never appid or device fields.
     */
    public void record(String ac_type, HashMap<String, String> map) {
        HeLog.d(TAG + "ac_type : " + ac_type);
        if (map == null) {
            map = new HashMap<>();
        }

        //处理dc配置事件的逻辑
        compileDc(ac_type, map);
        // Common fields are put after the caller's, so they replace same-named keys; e.g. the
        // channel_uid passed to dcLogin is replaced by the logged-in user's channel uid.
        map.put("appid", HeSDKBuilder.getInstance().getDcAppId());
        map.put("game_appid", HeSDKBuilder.getInstance().getAppId());
        map.put("hesdk_versioncode", "2.14.78");
        map.put("sdk_uid", HeSDKUserInfoManager.getInstance().getUser().getSdkUid());
        map.put("channel_uid", HeSDKUserInfoManager.getInstance().getUser().getChannelUid());
        map.put("os", "android");
        map.put("os_version", GspMetaInfo.getInstance().getOsVersion());
        map.put("device_brand", GspMetaInfo.getInstance().getDeviceBrand());
        map.put("screen_size", GspMetaInfo.getInstance().getScreenSize());
        map.put("device_pixel", GspMetaInfo.getInstance().getDevicePixel());
        // Booleans are sent as "true" or "false" strings.
        map.put("is_crack", GspMetaInfo.getInstance().isCrack() + "");
        map.put("is_simulator", GspMetaInfo.getInstance().isSimulator() + "");


        // Advertising and device identifiers are copied as GspMetaInfo returns them.
        map.put("aaid", GspMetaInfo.getInstance().getAaid());
        map.put("oaid", GspMetaInfo.getInstance().getOaid());
        map.put("gsp_oaid", GspMetaInfo.getInstance().getGspOaid());
        map.put("vaid", GspMetaInfo.getInstance().getVaid());
        map.put("google_aid", GspMetaInfo.getInstance().getGaid());
        map.put("lang", GspMetaInfo.getInstance().getLang());//当前语言code
        map.put("carrier", GspMetaInfo.getInstance().getCarrier());//当前运营商
        // Without dcAgent the assembled map is dropped, although config matching has already run.
        if (dcAgent != null) {
            dcAgent.record(ac_type, map);
        }
    }

    //处理dc配置事件的逻辑
    private void compileDc(final String ac_type, final HashMap<String, String> map) {
        //非googleplay渠道直接跳过后续流程，不做处理
        String channelName = HeSDKBuilder.getInstance().getChannelName();
        // Config-driven forwarding applies only to the googleplay channel; channelName must be
        // non-null because equals is called on it.
        if (!channelName.equals("googleplay")) {
            return;
        }

        //判断本次打点事件是否是dc_config中配置的事件点
        Set acTypeList = DcConfigManager.getAcTypeSet();
        // First filter: only event types listed in the config set go on to the per-entry field
        // matching below.
        boolean isContainAcType = acTypeList.contains(ac_type);
        HeLog.d(TAG + "当前事件： " + ac_type + " 命中配置文件： " + isContainAcType);
        if (!isContainAcType) {
            return;
        }

        ArrayList<HeDcConfigInfo> dcConfigInfoList = DcConfigManager.getConfigList();
        // Every entry is tested; one event can trigger several entries, and each is handled on its
        // own.
        for (int i = 0; i < dcConfigInfoList.size(); i++) {
            HeDcConfigInfo info = dcConfigInfoList.get(i);

            //命中配置文件
            Map<String, String> fieldMap = info.getFieldMap();
            // An entry matches when every field and value it lists appears in the event map with
            // an equal value, e.g. fieldMap {pay_step=c_pay_success} matches a payment map whose
            // pay_step is c_pay_success. A null fieldMap never matches, but an empty one matches
            // every event of that type.
            boolean hit = mapContains(fieldMap, map, null);
            //判断配置项是否命中，未命中情况 直接跳过
            if (!hit) {
                continue;
            }

            //兼容fieldMap传空的情况
            if (fieldMap == null || fieldMap.size() == 0) {
                continue;
            }

            String eventId = info.getEventId();
            boolean distinct = info.isDistinct();
            // 本地去重标记：eventId + 游戏用户id
            String eventIdLocal = eventId + "_" + HeSDKUserInfoManager.getInstance().getGameUserId();
            boolean contains = HeSharedPreferences.getBoolean(HeSDKBuilder.getInstance().getApplication(),
                    eventIdLocal);
            HeLog.d(TAG + "本次命中事件info: " + info.toString());
            HeLog.d(TAG + "本次 " + eventId + "  是否去重：" + distinct + "  是否存在本地TAG：" + contains);
            HeLog.d(TAG + "命中事件： " + ac_type + ", extractMap: " + map.toString());

            //判断事件eventId是否需要去重
            if (distinct && contains) {
                HeLog.d(TAG + "本次事件eventid需去重处理： " + ac_type);
                continue;
            } else {
                if (info.isServerProcess()) {
                    // 服务端转发事件，发起网络请求
                    HeSharedPreferences.put(HeSDKBuilder.getInstance().getApplication(), eventIdLocal, true);
                    requestServerEventProcess(ac_type, info, map);
                } else {
                    // 存储本地标记后直接转发给各渠道
                    HeSharedPreferences.put(HeSDKBuilder.getInstance().getApplication(), eventIdLocal, true);
                    // Local path: the network map names the channels and their event names, and
                    // the event map goes along only when the entry asks for extras.
                    logEvent(HeSDKBuilder.getInstance().getActivity(), info.getNetworkMap(), info.isEventExtra() ? map : null);
                }
            }
        }
    }

    /**
     * 服务端配置事件转发
     *
     * @param acType         当前事件名称
     * @param info           当前matched的Info信息
     * @param extractFullMap 服务端参数透传
     */
    private void requestServerEventProcess(
            final String acType,
            final HeDcConfigInfo info,
            final HashMap<String, String> extractFullMap
    ) {
        // 构造请求 body
        JSONObject body = new JSONObject();
        // Pulls order, price and currency from the event map, with absent keys becoming empty
        // strings; the currency key is spelled currecny both when read and in the body.
        try {
            String orderId = extractFullMap.containsKey("order_id") ? extractFullMap.get("order_id") : "";
            String price = extractFullMap.containsKey("price") ? extractFullMap.get("price") : "";
            String currency = extractFullMap.containsKey("currecny") ? extractFullMap.get("currecny") : "";

            body.put("appId", HeSDKBuilder.getInstance().getAppId());
            body.put("platform", HeSDKBuilder.getInstance().getDcPlatform());
            // configInfo re-describes the matched entry to the server, which answers with the
            // events to forward.
            body.put("configInfo", buildConfigInfoJson(acType, info));
            body.put("orderId", orderId);
            body.put("price", price);
            body.put("currecny", currency);
        } catch (Exception e) {
            // Any JSON failure abandons this forward; the dedup flag written by compileDc stays
            // set.
            HeLog.e(TAG + "serverEventProcess 组装请求体异常，本笔转发事件丢失: " + e.getMessage());
            return;
        }
        // 发起网络请求，成功后，回调处理事件转发
        HeSDKConfigHelper.getInstance().serverEventProcess(
                HeSDKBuilder.getInstance().getApplication(),
                body.toString(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String message) {
                        // Success with a non-null body hands the raw response to
                        // forwardServerEvents; any other outcome is only logged with the request
                        // body.
                        if (code == ResultCode.SUCCESS && message != null) {
                            // 转发服务端返回的事件
                            forwardServerEvents(message);
                        } else {
                            String errorMsg = "serverEventProcess 请求失败，本笔转发事件 " + acType + " 丢失: " + code + ", response: " + message;
                            HeLog.e(TAG + errorMsg + ", body: " + body + ", extractMap: " + extractFullMap);
                        }
                    }
                }
        );
    }

    /**
     * 组装服务端要求的 {@code configInfo} JSON 对象
     */
    private JSONObject buildConfigInfoJson(String acType, HeDcConfigInfo info) {
        // Mirrors the entry's flags and builds schema as an ordered list. Its first item is always
        // event_type event_id with the ac_type, followed by one item per configured field, e.g.
        // lvl_up with {user_level=10} gives two items. On a JSON error the partly filled object is
        // returned rather than null.
        JSONObject configJson = new JSONObject();
        try {
            configJson.put("distinct", info.isDistinct());
            configJson.put("server_process", info.isServerProcess());
            configJson.put("event_name", info.getEventId());
            configJson.put("event_extra", info.isEventExtra());

            JSONArray schemaArray = new JSONArray();
            // 第一个固定项：event_id / acType
            schemaArray.put(new JSONObject()
                    .put("event_type", "event_id")
                    .put("event_value", acType));

            // 追加配置中的 field - value 映射
            Map<String, String> fieldMap = info.getFieldMap();
            if (fieldMap != null) {
                for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                    schemaArray.put(new JSONObject()
                            .put("event_type", entry.getKey())
                            .put("event_value", entry.getValue()));
                }
            }
            configJson.put("schema", schemaArray);

            // network 字段
            HashMap<String, String> networkMap = info.getNetworkMap();
            // A missing network map becomes an empty JSON object, not null.
            configJson.put("network", networkMap != null ? new JSONObject(networkMap) : new JSONObject());
        } catch (Exception e) {
            HeLog.e(TAG + "buildConfigInfoJson 组装异常: " + e.getMessage());
        }
        return configJson;
    }

    /**
     * 服务端返回事件转发处理
     *
     * <p>返回结构：code + ret.events，每条 event 含 network 与 params
     *
     * @param body HTTP 请求返回的内容
     */
    private void forwardServerEvents(String body) {
        try {
            // Any parse failure of the reply is caught and logged at the outer level.
            JSONObject jsonObject = new JSONObject(body);
            // 第一步：检查最外层 code
            final int topCode = jsonObject.optInt("code");
            switch (topCode) {
                case 0:
                    break; // 成功，继续解析 ret
                // This code ends processing without an error log; any other non-zero code is
                // logged with the body.
                case 791021:
                    // 静默返回，不告警
                    return;
                default:
                    HeLog.e(TAG + "serverEventProcess code 异常: " + body);
                    return;
            }
            final JSONObject retObj = jsonObject.optJSONObject("ret");
            if (retObj == null) return;
            final JSONArray events = retObj.optJSONArray("events");
            if (events == null) return;

            // Forwarding needs the current Activity; with none, all returned events are dropped.
            Activity ctx = HeSDKBuilder.getInstance().getActivity();
            if (ctx == null) return;

            for (int i = 0; i < events.length(); i++) {
                // A try around each event keeps one malformed entry from stopping the rest.
                try {
                    JSONObject ev = events.optJSONObject(i);
                    if (ev == null) continue;
                    Map<String, String> network = jsonToMap(ev.optJSONObject("network"));
                    Map<String, String> extras = jsonToMap(ev.optJSONObject("params"));
                    // An event without network entries has no channel to go to and is skipped; its
                    // params become the extras passed to each adapter.
                    if (!network.isEmpty()) {
                        logEvent(ctx, network, extras);
                    }
                } catch (Exception e) {
                    HeLog.e(TAG + "serverEventProcess 单条 event 转发异常: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            HeLog.e(TAG + "serverEventProcess 解析异常: " + e.getMessage());
        }
    }

    /**
     * Flattens one level of a JSON object into strings with optString, so nested objects or arrays
     * become their JSON text; a null object gives an empty map.
     */
    private Map<String, String> jsonToMap(JSONObject jsonObj) {
        Map<String, String> map = new HashMap<>();
        if (jsonObj != null) {
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObj.optString(key));
            }
        }
        return map;
    }

    /**
     * Subset test: true when each non-ignored key of subMap is present in superMap with an equal
     * value. Either map null gives false, and an empty subMap gives true. A null value matches
     * only when superMap holds the key with a null value, e.g. {a=null} matches {a=null,b=1} but
     * not {b=1}.
     */
    public static boolean mapContains(Map<String, String> subMap, Map<String, String> superMap, Set<String> ignoreKeys) {
        // 1. 检查空值，默认未命中
        if (subMap == null || superMap == null) {
            return false;
        }

        // 2. 遍历子集的每个键值对
        for (Map.Entry<String , String> entry : subMap.entrySet()) {
            String key = entry.getKey();

            // 跳过忽略的键
            if (ignoreKeys != null && ignoreKeys.contains(key)) {
                continue;
            }

            // 3. 检查键是否存在
            if (!superMap.containsKey(key)) {
                return false; // 子集的键在超集中不存在
            }

            // 4. 检查值是否相等
            String subValue = entry.getValue();
            String superValue = superMap.get(key);

            // value 可能为空，需判空比较
            if (subValue == null) {
                if (superValue != null) {
                    return false;
                }
            } else {
                if (!subValue.equals(superValue)) {
                    return false; // 值不匹配
                }
            }
        }

        return true; // 所有子集的键值对都在超集中找到
    }

    /**
     * @param op_id
     * @param op_result    内容
     * @param preIntertime 上一次打点时间
     * @return 本次打点时间
     */
    public long dcServer(String op_id, String op_result, long preIntertime) {
        // The caller keeps the returned timestamp and passes it as preIntertime next time. The
        // first call with 0 records load_duration_all 0, while preIntertime 1000 and a current
        // time of 1500 give 500.
        long currentTime = System.currentTimeMillis();
        long intertime = 0;
        long loadAllTime = 0;
        if (preIntertime > 0) {
            intertime = currentTime - preIntertime;
            loadAllTime = intertime;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("op_step", op_id);
        map.put("op_message", op_result);
        // inter_time carries the current wall-clock timestamp itself, not the computed interval.
        map.put("inter_time", currentTime + "");
        map.put("load_duration_all", loadAllTime + "");
        record("sdk_server", map);
        return currentTime;
    }

    /**
     * sdk_server 打点 op_step:analytics_init
     *
     * @param initType
     */
    public void dcAdInit(String initType) {
        // Fixed step analytics_init, with the init type placed in channel_name.
        HashMap<String, String> map = new HashMap<>();
        map.put("op_step", "analytics_init");
        map.put("channel_name", initType);
        record("sdk_server", map);
    }

    /***
     * 防沉迷相关数据上报
     * @param channelName
     * @param oppState
     */
    public void dcAdAddiction(String channelName, String oppState) {
        // oppState is sent as origin_event under the fixed step analytics_addiction.
        HashMap<String, String> map = new HashMap<>();
        map.put("origin_event", oppState);//原始事件
        map.put("op_step", "analytics_addiction");
        map.put("channel_name", channelName);
        record("sdk_server", map);
    }

}
