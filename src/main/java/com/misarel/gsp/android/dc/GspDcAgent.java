/*
 * Turns app, login, payment and lifecycle events into analytics records and queues them for upload
 * to the DC server. Each public helper ends in record, which adds event_id and runs commonDc to
 * fill common and device fields. pushData then serialises the map to JSON into the main DataQueue
 * and, while consent (DcConst.constantType) is false, also copies it into the no-id queue. A
 * daemon sender thread waits on msgEvent for pushData's signal and posts queued data while the
 * network is up. One daemon Timer runs the periodic queue flush and the heartbeat; background and
 * foreground calls stop and restart both, and they do nothing while metaInfo has no server node
 * URL.
 */
package com.misarel.gsp.android.dc;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.helper.AppTaskManager;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.open.DcOverSea;
import com.misarel.gsp.android.dc.utils.DateUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DC 打点 SDK 实现.
 */
public final class GspDcAgent {

    /**
     * Start of the current heartbeat interval in epoch milliseconds, static so it is shared across
     * instances; dcHeartbeat(0), each heartbeat tick and setBecameForeground reset it, and each
     * tick reports the seconds elapsed since it.
     */
    private static long heartbeatStartTime;
    private static final String TAG = "[GspDcAgent] ";
    /**
     * Monitor shared by pushData and the sender thread; msgPending records that a push happened,
     * so a notify that arrives while the sender is still posting is not lost: the sender finds the
     * flag set and skips the wait.
     */
    private final Object msgEvent = new Object();
    private boolean msgPending = false;

    /**
     * Single daemon timer thread for both the flush task and the heartbeat task, so the two never
     * run at the same time and neither keeps the process alive.
     */
    private final Timer dcTimer = new Timer("DcTimer", true);

    /**
     * Flushes the main queue to its file every DcConst.PERSISTENT_INTERVAL after the same initial
     * delay; the factory builds a new TimerTask each time because java.util.Timer rejects a
     * TimerTask that was already scheduled or cancelled.
     */
    private final AppTaskManager queueFlushTaskManager
            = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {
                @Override
                public TimerTask createTask() {
                    return new TimerTask() {
                        @Override
                        public void run() {
                            // queue is read when the task runs, not when this initializer runs;
                            // the constructor assigns it before scheduling, so it is set by then.
                            queue.flushToFile();
                        }
                    };
                }
            }, DcConst.PERSISTENT_INTERVAL, DcConst.PERSISTENT_INTERVAL, true);

    private final Application app;
    private final GspMetaInfo metaInfo;
    private final GspMetaHive metaHive;
    private final DataQueue queue;
    /**
     * Receives a copy of every event pushed while DcConst.constantType is false; the sender thread
     * drains it, with the flag argument true, only once constantType is true.
     */
    private final DataQueue noIdQuene;
    /**
     * App id from GspMetaHive; while it is empty, record and sdkDc drop every event.
     */
    private String dcAppId = "";
    private final String dcPlatform;
    /**
     * Epoch milliseconds of the last app_lifecycle event with load_step "1"; commonDc reports
     * later lifecycle events as the difference from it.
     */
    private long loadTime = 0;

    /**
     * Heartbeat every DcConst.HEARTBEAT_PERIOD, cancelled and rescheduled with the app's
     * background and foreground transitions.
     */
    private final AppTaskManager heartbeatTaskManager
            = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {
                @Override
                public TimerTask createTask() {
                    return new TimerTask() {
                        @Override
                        public void run() {
                            // Seconds since the previous tick, by integer division; with
                            // heartbeatStartTime 61500 ms in the past this sends online_time "61",
                            // then restarts the interval from now.
                            dcHeartbeat((System.currentTimeMillis() - heartbeatStartTime) / 1000);
                            heartbeatStartTime = System.currentTimeMillis();
                            // On ticks where these DateUtils checks hold, also records an
                            // app_lifecycle step 300 with logout_type 2 or step 200 with
                            // login_type 2; if both hold, both are sent, the logout first.
                            if(DateUtils.isTimeRange1()){
                                dcLifeCycle(2, 300);
                            }
                            if(DateUtils.isTimeRange2()){
                                dcLifeCycle(2, 200);
                            }
                        }
                    };
                }
            }, DcConst.HEARTBEAT_PERIOD, DcConst.HEARTBEAT_PERIOD, true);

    /**
     * Epoch milliseconds when the app last went to the background; it stays 0 until the first
     * background, which keeps setBecameForeground from sending a step 200 event on the first
     * foreground.
     */
    private long backgroundTime = 0;

    /**
     * 构造 dc.
     *
     * @param env 运行时环境
     * @param dcPlatform platform
     */
    public GspDcAgent(BasicEnvironment env, String dcPlatform) {
        // metaHive must be set before dcAppId is read from it, and app before the two DataQueues
        // are built on it.
        metaInfo = env.getMetaInfo();
        metaHive = env.getMetaHive();
        this.app = env.getApplication();
        queue = new DataQueue(app, "dc_log");
        noIdQuene = new DataQueue(app, "dc_log_noid");
        dcAppId = metaHive.getDcAppId();
        this.dcPlatform = dcPlatform;
        // Sender loop, which never exits. It polls connectivity once a second, drains the main
        // queue, and drains the no-id queue only after consent. It then blocks on msgEvent until
        // pushData has flagged a pending push. Any exception is swallowed and the loop starts over.
        Thread dcThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (!NetworkUtils.isConnect(app)) {
                            Thread.sleep(1000L);
                        }
                        sendDataToServer(queue, false);
                        if (DcConst.constantType) {
                            sendDataToServer(noIdQuene, true);
                        }
                        synchronized (msgEvent) {
                            while (!msgPending) {
                                msgEvent.wait();
                            }
                            msgPending = false;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Daemon, so this endless thread does not keep the process alive.
        dcThread.setDaemon(true);
        dcThread.start();
        // Both timers start running at construction; setBecameBackground and setBecameForeground
        // later cancel and restart them.
        queueFlushTaskManager.schdule();
        heartbeatTaskManager.schdule();
    }

    /**
     * 获取DC实例
     *
     * @return dc instance
     */
    public static GspDcAgent getInstance() {
        // Returns the agent held by BasicEnvironment rather than this object; the dc* helpers
        // below record through it.
        return BasicEnvironment.getInstance().getDcAgent();
    }

    /**
     * 发送数据到dc 队列，并保持在本地数据库.
     *
     * @param params 要发送的数据
     */
    private void pushData(Map<String, String> params) {
        // A null map is only logged; nothing is queued and the sender is not signalled.
        if (params != null) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    // Values go in as strings; an entry that fails is logged and skipped, and the
                    // others still go into the JSON.
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    HeLog.e(TAG, "Unable to put set json object, so wierd", e);
                }
            }
            HeLog.d(TAG + ">>>>>>>>>> 加入到待发送DC队列的数据是：" + json);

            // Every event goes to the main queue as one JSON string, whatever the consent state.
            queue.push(json.toString());
            // Without consent the same JSON is also kept in the no-id queue, which the sender only
            // drains after consent.
            if (!DcConst.constantType) {
                noIdQuene.push(json.toString());
                HeLog.d(TAG + "本批次数据未同意隐私协议，再额外保存一份 " + params.get("event_id"));
            }

            // Several pushes made while the sender is busy collapse into one pending wake-up,
            // which is enough because the sender drains each whole queue on every pass.
            synchronized (msgEvent) {
                msgPending = true;
                msgEvent.notify();
            }
        } else {
            HeLog.d(TAG + ">>>>>>>>>> GspDcmanager send params is null");
        }
    }

    /**
     * 发送数据到服务器端.
     *
     * @param dq 发送队列
     * @param b b
     */
    private void sendDataToServer(DataQueue dq, boolean b) {
        // Posts repeatedly while dq reports data; the first exception ends this pass, and whatever
        // is still queued is tried again on a later pass of the sender loop.
        while (dq.hasData()) {
            try {
                // The boolean is passed through unchanged: false for the main queue, true for the
                // no-id queue.
                DataHelper.respFromPostDeflate(metaInfo.getDcServerNodeUrl(), dq, b);
            } catch (Exception e) {
                HeLog.e(TAG, "Unable to post data to dc", e);
                break;
            }
        }
    }

    /**
     * 为空时取默认值.
     *
     * @param key key
     * @param defaultValue d
     * @return   key
     */
    private String getDefalutValue(String key, String defaultValue) {
        // key is the value being checked; null or "" yields defaultValue, so an unset game user id
        // becomes "0".
        String value = key;
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * @param params p
     */
    private void sdkDc(Map<String, String> params) {
        if (TextUtils.isEmpty(dcAppId)) {
            HeLog.e(TAG + "unique_key is null, dc exit...");
            return;
        }
        pushData(params);
    }


    /**
     * DC实现逻辑.
     *
     * @param eventId 事件ID
     * @param params  参数
     * @return 打点参数列表
     */
    private Map<String, String> commonDc(String eventId, Map<String, String> params) {
        // Fills the caller's map in place and returns that same map; any key the caller set under
        // one of these names, such as uid or appid, is overwritten.
        params.put("appid", dcAppId);
        params.put("uid", getDefalutValue(metaHive.getGameUserId(), "0"));
        params.put("game_version", metaInfo.getGameVersion());
        params.put("game_version_code", metaInfo.getGameVersionCode());
        params.put("user_level", getDefalutValue(metaHive.getGameLevel(), "0"));
        params.put("user_platform", dcPlatform);
        if (!TextUtils.isEmpty(metaInfo.getApkCommentSubPlatform())) {
            params.put("sub_platform", metaInfo.getApkCommentSubPlatform());
        }

        params.put("client_time", metaInfo.getClientTime());

        params.put("time_zone", "" + metaInfo.getTimeZone());
        //type true:同意控制 ，false：拒绝隐私协议=不同意。
        params.put("udid", DcConst.constantType ? metaInfo.getAndroidId() : "");
        params.put("user_location", metaInfo.getUserLocation());
        params.put("dcsession_id", metaInfo.getSessionUuid());
        params.put("dcseq_id", metaInfo.getSeq_id() + "");
        if (!TextUtils.isEmpty(metaInfo.getUsersessionId())) {
            params.put("usersession_id", metaInfo.getUsersessionId());
        }
        params.put("ip", metaInfo.getIp());
        params.put("is_first_installkey", metaInfo.getIsFirstInstallkey() + "");
        params.put("install_key", metaInfo.getInstallKey());
        // Formats with two decimals and a dot separator, so 3.456 becomes "3.46".
        params.put("device_rom", String.format(Locale.US, "%.2f", Double.valueOf(metaInfo.getTotalRom())));
        params.put("device_rom_avail", String.format(Locale.US, "%.2f", Double.valueOf(metaInfo.getAvailRomInfo())));
        params.put("device_ram", String.format(Locale.US, "%.2f", Double.valueOf(metaInfo.getTotalRam())));
        params.put("device_ram_avail", String.format(Locale.US, "%.2f", Double.valueOf(metaInfo.getAvailRamInfo())));
        // Zone and server ids also default to "0" when unset.
        params.put("user_partition", getDefalutValue(metaHive.getGameZoneId(), "0"));
        params.put("user_server", getDefalutValue(metaHive.getGameServerId(), "0"));
        params.put("is_login", metaHive.isLogin() ? "1" : "0");
        params.put("game_hotfix_version", metaInfo.getGameHotfixVersion());
        // Network type and, further down, carrier are upper-cased before sending.
        params.put("network_type", metaInfo.getNetworkType().toUpperCase());

        // For app_lifecycle, load_step "1" starts the load timer and reports 0; any other step
        // reports milliseconds since then, e.g. step 200 recorded 1500 ms after step 1 gives
        // load_interval_all "1500". If no step 1 has been recorded, loadTime is still 0 and the
        // value is the full current epoch time.
        if (eventId.equals("app_lifecycle")) {
            if ("1".equals(params.get("load_step"))) {
                params.put("load_interval_all", "0");
                loadTime = System.currentTimeMillis();
            } else {
                params.put("load_interval_all", String.valueOf(System.currentTimeMillis()
                        - loadTime));
            }
            // dcLifeCycle already sets these types; the "0" defaults cover callers of record that
            // pass load_step 200 or 300 without them.
            if ("200".equals(params.get("load_step"))
                    && !params.containsKey("login_type")) {
                params.put("login_type", "0");
            }
            if ("300".equals(params.get("load_step"))
                    && !params.containsKey("logout_type")) {
                params.put("logout_type", "0");
            }
        }

        // Only these five event ids get the channel and device block below; every other event
        // carries only the common fields.
        if (eventId.equals("app_lifecycle")
                || eventId.equals("game_heartbeat")
                || eventId.equals("testgame_event")
                || eventId.equals("device_auth")
                || eventId.equals("adv_attr")) {
            params.put("channel_id", metaInfo.getApkCommentChannelId());
            params.put("track_id", metaInfo.getApkCommentTrackId());
            params.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));
            // Sent as "true" or "false" after consent and as an empty string before it.
            params.put("is_simulator",
                    DcConst.constantType ? "" + metaInfo.isSimulator() : "");
            params.put("browser", metaInfo.getBrowser());
            // Role id, like the other game ids, defaults to "0".
            params.put("role_id", getDefalutValue(metaHive.getGameRoleId(), "0"));
            params.put("imei", metaInfo.getImei());
            params.put("oaid", metaInfo.getOaid());
            params.put("vaid", metaInfo.getVaid());
            params.put("aaid", metaInfo.getAaid());
            params.put("google_aid", metaInfo.getGaid());
            params.put("android_id", metaInfo.getAndroidId());
            params.put("device_model", metaInfo.getDeviceModel());
            params.put("device_pixel", metaInfo.getDevicePixel());
            params.put("device_brand", metaInfo.getDeviceBrand());
            params.put("device_cpuabi", metaInfo.getCupAbi());
            params.put("device_cpu", metaInfo.getDeviceCpu());
            params.put("screen_size", metaInfo.getScreenSize());
            params.put("os_version", metaInfo.getOsVersion());
            params.put("is_crack", "" + metaInfo.isCrack());
            params.put("carrier", metaInfo.getCarrier().toUpperCase());
            params.put("lang", metaInfo.getLang());
            params.put("gpu_vendor", metaInfo.getGpuVendor());
            params.put("gpu_renderer", metaInfo.getGpuRenderer());
            params.put("gpu_version", metaInfo.getGpuVersion());
        }
        return params;
    }

    /**
     * DC 底层实现入口.
     *
     * @param eventId 事件 ID
     * @param params 事件参数
     */
    public void record(String eventId, Map<String, String> params) {
        HeLog.d(TAG + ">>>>>>>>>>>>>>> dc " + eventId + " begin >>>>>>>>>>>>>>>");
        // Without an app id nothing is recorded and params is left untouched.
        if (TextUtils.isEmpty(dcAppId)) {
            HeLog.e(TAG + "dcAppId is null, dc exit...");
            return;
        }
        // A null or empty map is replaced by a new one, so only non-empty caller maps are changed
        // in place by event_id and commonDc.
        if (params == null || params.size() == 0) {
            params = new HashMap<String, String>();
        }
        // An app_lifecycle step 200 whose login_type is absent or "0" marks the user as logged in
        // on the GspMetaHive singleton before the common fields are added.
        if ("app_lifecycle".equals(eventId)
                && params != null && params.size() > 0
                && params.containsKey("load_step")
                && "200".equals(params.get("load_step"))
                && ((params.containsKey("login_type") && "0".equals(params.get("login_type")))
                || !params.containsKey("login_type"))) {
            GspMetaHive.getInstance().setLogin(true);
        }
        // event_id is added before commonDc, so it is part of the queued JSON and pushData can log
        // it.
        params.put("event_id", eventId);
        sdkDc(commonDc(eventId, params));
        HeLog.d(TAG + "<<<<<<<<<<<<<<<< dc " + eventId + " end <<<<<<<<<<<<<<<<");
    }

    /**
     * 心跳.
     *
     * @param onlinetime time
     */
    public void dcHeartbeat(long onlinetime) {
        // A zero duration marks a fresh start and resets the interval clock; negative durations
        // are sent as 0.
        if (onlinetime == 0) {
            heartbeatStartTime = System.currentTimeMillis();
        }
        if (onlinetime < 0) {
            onlinetime = 0;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("online_time", String.valueOf(onlinetime));
        // When DcOverSea has a game DC app id, the heartbeat goes through DcOverSea.dcRecord
        // instead of this agent's record; dcLifeCycle routes the same way.
        if (TextUtils.isEmpty(DcOverSea.gameDcAppID)) {
            record("game_heartbeat", data);
        } else {
            DcOverSea.dcRecord("game_heartbeat", data);
        }
    }

    /**
     * life cycle.
     *
     * @param type p
     * @param step step
     */
    public void dcLifeCycle(int type, int step) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("load_step", step + "");
        // type is only sent for step 200 (as login_type) and step 300 (as logout_type); step 1
        // instead adds sdk_version from the assets config when present, and any other step, such
        // as -1 from initDcSDK(), carries only load_step.
        if (step == 200) {
            params.put("login_type", type + "");
        } else if (step == 300) {
            params.put("logout_type", type + "");
        }else if (step == 1) {
            PropertiesUtils propertiesUtils = PropertiesUtils.getInstance();
            String version = propertiesUtils.getBasicConfigValueFromAssets(app, "sdk_plugin_id");
            if (!TextUtils.isEmpty(version)){
                params.put("sdk_version", version);
            }
        }
        if (TextUtils.isEmpty(DcOverSea.gameDcAppID)) {
            record("app_lifecycle", params);
        } else {
            DcOverSea.dcRecord("app_lifecycle", params);
        }
    }

    /**
     * push EVENT .
     * @param step
     * @param result
     */
    public void dcPush(String step, String result) {
        HeLog.d(TAG + " dcPush  push_step : " + step);
        Map<String, String> params = new HashMap<>();
        params.put("push_step", step);
        params.put("push_result", result);
        // Recorded through the environment's agent from getInstance, like the other dc* helpers.
        GspDcAgent.getInstance().record("game_push", params);
    }

    /**
     * 获取 DC 基础信息.
     *
     * @return s
     */
    public String getDcBaseInfo() {
        // Channel id used when the APK comment has none.
        String channelIdString = "";
        // Builds a JSON snapshot of base fields for the caller; nothing here is queued or sent by
        // this agent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", dcAppId);
            jsonObject.put("game_version", metaInfo.getGameVersion());
            jsonObject.put("user_platform", dcPlatform);

            jsonObject.put("client_time", metaInfo.getClientTime());

            jsonObject.put("time_zone", "" + metaInfo.getTimeZone());
            // udid takes the Android id directly; commonDc's consent check does not apply to this
            // snapshot.
            jsonObject.put("udid", metaInfo.getAndroidId());
            jsonObject.put("user_location", metaInfo.getUserLocation());
            jsonObject.put("dcsession_id", metaInfo.getSessionUuid());
            // Put without the string conversion that commonDc applies.
            jsonObject.put("dcseq_id", metaInfo.getSeq_id());
            jsonObject.put("usersession_id", metaInfo.getUsersessionId());
            jsonObject.put("ip", metaInfo.getIp());

            jsonObject.put("game_versioncode", metaInfo.getGameVersionCode());
            jsonObject.put("package_name", metaInfo.getPackageName());
            jsonObject.put("proxyPort", metaInfo.getProxyPort());
            jsonObject.put("proxyHost", metaInfo.getProxyHost());
            // RAM and ROM sizes are sent as strings via concatenation.
            jsonObject.put("availRAMSize", metaInfo.getAvailRAMSize() + "");
            jsonObject.put("totalRAMSize", metaInfo.getTotalRAMSize() + "");
            jsonObject.put("availROMSize", metaInfo.getAvailROMSize() + "");
            jsonObject.put("totalROMSize", metaInfo.getTotalROMSize() + "");
            jsonObject.put("simulator", metaInfo.isSimulator() + "");
            jsonObject.put("device_model", metaInfo.getDeviceModel());
            jsonObject.put("cup_abi", metaInfo.getCupAbi());
            jsonObject.put("os_version", metaInfo.getOsVersion());
            jsonObject.put("oaid", metaInfo.getOaid());
            jsonObject.put("google_aid", metaInfo.getGaid());
            jsonObject.put("android_id", metaInfo.getAndroidId());
            jsonObject.put("network_type", metaInfo.getNetworkType().toUpperCase());
            String apkCommentSubPlatform = metaInfo.getApkCommentSubPlatform();
            jsonObject.put("sub_platform", TextUtils.isEmpty(apkCommentSubPlatform) ? ""
                    : apkCommentSubPlatform);
            String apkCommentChannelId = metaInfo.getApkCommentChannelId();
            jsonObject.put("channel_id", TextUtils.isEmpty(apkCommentChannelId) ? channelIdString
                    : apkCommentChannelId);
            String userLocation = metaInfo.getUserLocation();
            String lang = metaInfo.getLang();
            // Chinese is split by location: lang "zh" with user_location "CN" gives "zh_hans",
            // "zh" with any other location gives "zh_hant", and any other language passes through
            // unchanged.
            if (lang.equals("zh")) {
                if (userLocation.equals("CN")) {
                    jsonObject.put("lang", "zh_hans");
                } else {
                    jsonObject.put("lang", "zh_hant");
                }
            } else {
                jsonObject.put("lang", lang);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Payment steps are recorded as sdk_payment with the fixed category "hei" and sub_category
     * "payment".
     */
    public void dcPayemnt(String payMessage, String payStep, String payCode,String orderId,String payType) {
        Map<String, String> params = new HashMap<>();
        params.put("category", "hei");
        params.put("sub_category", "payment");
        params.put("pay_message", payMessage);
        params.put("pay_step", payStep);
        params.put("pay_code", payCode);
        params.put("pay_type", payType);
        params.put("order_id", orderId);
        GspDcAgent.getInstance().record("sdk_payment", params);
    }

    /**
     * Shorthand that sends op_seq 1.
     */
    public void dcLogin(String channelName, String opStep, String opResult,String opMessage,
                        String channel_uid, boolean isBindAccount) {
        dcLogin(channelName, opStep, opResult,opMessage, channel_uid, isBindAccount, 1);
    }

    public void dcLogin(String channelName, String opStep, String opResult,String opMessage,
                        String channel_uid, boolean isBindAccount, int op_seq) {
        Map<String, String> params = new HashMap<>();
        params.put("category", "hei_login");
        // Sent as "true" or "false".
        params.put("is_bind_account", "" + isBindAccount);//是否绑定账号
        params.put("channel_name", channelName);
        params.put("op_step", opStep);
        params.put("op_result", opResult);
        params.put("op_message", opMessage);
        params.put("channel_uid", channel_uid);
        params.put("op_seq", op_seq + "");

        // Login, bind, logout and user-info reports all use the event id sdk_login and differ by
        // category.
        GspDcAgent.getInstance().record("sdk_login", params);
    }

    //绑定
    public void dcBind(String channelName, String bindChanneName, String channelUid, String bindChannelUid,
                       String opStep, String opMessage, String opResult) {
        Map<String, String> params = new HashMap<>();
        params.put("category", "hei_bind");
        params.put("channel_name", channelName);
        params.put("channel_uid", channelUid);
        params.put("bind_channel_name", bindChanneName);
        params.put("bind_channel_uid", bindChannelUid);
        params.put("op_step", opStep);
        params.put("op_message", opMessage);
        params.put("op_result", opResult);
        GspDcAgent.getInstance().record("sdk_login", params);
    }

    //分享
    public void dcShare(Map<String, String> data) {
        // The caller's map is passed on as is; record replaces a null or empty map and changes a
        // non-empty one in place.
        GspDcAgent.getInstance().record("sdk_share", data);
    }

    //用户信息上报
    public void dcUserInfo(Map<String, String> data) {
        GspDcAgent.getInstance().record("sdk_login", data);
    }

    //登出
    public void dcLogout(String channelName, String opStep, String opMessage, String opResult) {
        Map<String, String> params = new HashMap<>();
        params.put("category", "hei_logout");
        params.put("channel_name", channelName);
        params.put("op_step", opStep);
        params.put("op_message", opMessage);
        params.put("op_result", opResult);
        GspDcAgent.getInstance().record("sdk_login", params);
    }

    public void dcLvlUp(String level, String userId) {
        // The new level goes into metaHive first, so the lvl_up event's user_level, read in
        // commonDc, is the new value.
        metaHive.setGameLevel(level);
        // The previous level is stored per user id, under "he_user_level_" followed by the id.
        String levelBefore = HeSharedPreferences.getString(app, "he_user_level_" + userId);
        HeLog.d("[GspDcAgent]  level_before : " + levelBefore + "  level: " + level);
        // Only a change between two set, non-"0" levels is reported: before "5" and now "6" sends
        // lvl_up with user_level_before "5"; a first level, a "0" on either side or an unchanged
        // level sends nothing.
        if (!TextUtils.isEmpty(level) && !"0".equals(level) && !TextUtils.isEmpty(levelBefore)
                && !"0".equals(levelBefore) && !level.equals(levelBefore)) {
            Map<String, String> params = new HashMap<>();
            params.put("user_level_before", levelBefore);
            GspDcAgent.getInstance().record("lvl_up", params);
        }
        // The current level is stored on every call, even when no event was sent, so the next call
        // compares against it.
        HeSharedPreferences.put(app, "he_user_level_" + userId, level);
    }

    //延迟上报广告归因
    public void dcDelayedAdAttr() {
        // Runs dcAdAttr on the main thread 5000 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dcAdAttr();
            }
        }, 5000L);
    }

    //上报广告归因
    public void dcAdAttr() {
        // One-time guard kept in preferences under "adv_attr".
        boolean istapduUploadCompleted = HeSharedPreferences.getBoolean(app, "adv_attr");
        if (!istapduUploadCompleted) {
            HeLog.d("[GspDcAgent] 广告追踪点上报");
            // The flag is stored before recording, so every later call takes the ignore branch.
            HeSharedPreferences.put(app, "adv_attr", true);
            // null params become an empty map in record; adv_attr is one of the events that get
            // the device block.
            GspDcAgent.getInstance().record("adv_attr", null);
        } else {
            HeLog.d("[GspDcAgent] 广告追踪点上报已完成，忽略本次上报");
        }
    }

    /**
     * 设置用户隐私协议状态
     *
     * @param type 用户是否同意隐私协议  "1":同意  其他：拒绝
     */
    public void setConsent(String type) {
        HeLog.d("[GspDcAgent] 用户协议状态：" + type);
        Map params = new HashMap<String, String>();
        // Only "1" counts as agreement; any other string is a refusal.
        if (type.equals("1")) {
            // Device id and user info are initialised and constantType is set before device_auth
            // is recorded, so that event already carries udid and is_simulator.
            GspMetaInfo.getInstance().initDeviceId();
            HeSharedPreferences.put(app,"agreePrivacyPolicy",true);
            metaInfo.initMetaUserInfo();
            DcConst.constantType = true;
            params.put("auth_step", "1");
            GspDcAgent.getInstance().record("device_auth", params);

        } else {
            // Refusal turns constantType off, so later events are again copied to the no-id queue
            // and carry an empty udid.
            DcConst.constantType = false;
            params.put("auth_step", "2");
            GspDcAgent.getInstance().record("device_auth", params);
        }
    }

    /**
     * 设置用户隐私协议状态(新)
     *
     * @param isAgree 用户是否同意隐私协议
     * @param showPanel 同意时是否上报 device_auth 打点
     **/
    public void setConsent(final boolean isAgree, final boolean showPanel,
                           final DcAuthListener listener) {
        //true:同意
        HeLog.d("[GspDcAgent] 用户协议状态：" + isAgree);
        final Map<String, String> params = new HashMap<>();
        // Agreement is applied 1000 ms later on the main thread; until then constantType keeps its
        // previous value for events recorded in that second.
        if (isAgree) {
            //进行 DC 相关逻辑
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    //uid 数据上报申请
                    GspDcAgent.getInstance().metaInfo.initMetaUserInfo();
                    GspMetaInfo.getInstance().initDeviceId();
                    DcConst.constantType = true;
                    // With showPanel false no device_auth event is sent, but consent is still
                    // applied and the listener is still told of success.
                    if (showPanel) {
                        params.put("auth_step", "1");
                        GspDcAgent.getInstance().record(
                                "device_auth", params);
                    }
                    // listener is called on the main thread after the state change; it must not be
                    // null in either branch.
                    listener.onReceived(DcAuthListener.ERROR_CODE_SUCCESS, "");
                }
            }, 1000);
            // Scheduled on the same main looper 5000 ms from now, so dcAdAttr runs after the
            // consent runnable above.
            dcDelayedAdAttr();
        } else { //不同意
            // Refusal takes effect at once, and the listener is called on the calling thread with
            // ERROR_CODE_FAIELD.
            DcConst.constantType = false;
            params.put("auth_step", "2");
            GspDcAgent.getInstance().record("device_auth", params);
            listener.onReceived(DcAuthListener.ERROR_CODE_FAIELD, "user reject");
        }
    }

    /**
     * 应用切到后台.
     */
    public void setBecameBackground() {
        // Without a DC server node URL, lifecycle handling is skipped and the timers keep running.
        if (TextUtils.isEmpty(metaInfo.getDcServerNodeUrl())) {
            return;
        }
        // Sends step 300 with logout_type 1 before the timers stop; no heartbeats or periodic
        // flushes run while the app is in the background.
        dcLifeCycle(1, 300);
        backgroundTime = System.currentTimeMillis();
        heartbeatTaskManager.cancel();
        queueFlushTaskManager.cancel();
    }

    /**
     * 应用回到前台.
     */
    public void setBecameForeground() {
        if (TextUtils.isEmpty(metaInfo.getDcServerNodeUrl())) {
            return;
        }
        // A foreground with no earlier background (backgroundTime 0) sends no step 200 event.
        if(backgroundTime != 0){
            //15分钟重新生成localsessionuuid
            if(System.currentTimeMillis() - backgroundTime > 900000L) {
                // Away 16 minutes (960000 ms) gets a new user session id; away 10 minutes keeps
                // the old one.
                metaInfo.setUsersessionId();
            }
            // Sends step 200 with login_type 1 on every return from the background.
            dcLifeCycle(1, 200);
        }
        // The clock restarts so the first heartbeat after resuming does not count the time spent
        // in the background.
        heartbeatStartTime = System.currentTimeMillis();
        // Reschedules both tasks, with the factories supplying new TimerTasks.
        heartbeatTaskManager.schdule();
        queueFlushTaskManager.schdule();
    }

    /**
     * @param url p
     */
    public void initDcSDK(String url) {
        PropertiesUtils propertiesUtils = PropertiesUtils.getInstance();
        // A gsp_dc_host value in the assets config overrides the url argument.
        String dcUrl = propertiesUtils.getBasicConfigValueFromAssets(app, "gsp_dc_host");
        url = TextUtils.isEmpty(dcUrl) ? url : dcUrl;

        metaInfo.setDcUrl(url);
        // The log falls back to metaInfo's server node URL when no url is set.
        HeLog.d(TAG + "当前打点使用自定义Host，Host地址为：" + (TextUtils.isEmpty(url) ?
                GspMetaInfo.getInstance().getDcServerNodeUrl() : url));
        // Step 1 starts the load timer for load_interval_all, and dcHeartbeat(0) resets the
        // heartbeat clock and sends an online_time of 0.
        dcLifeCycle(0, 1);
        dcHeartbeat(0);
        // Same DateUtils check as the heartbeat tick; when it holds, a step 300 with logout_type 2
        // is sent right after init.
        if (DateUtils.isTimeRange1()) {
            dcLifeCycle(2, 300);
        }

    }

    public void initDcSDK() {
        PropertiesUtils propertiesUtils = PropertiesUtils.getInstance();
        String initUrl = propertiesUtils.getBasicConfigValueFromAssets(app, "gsp_dc_host");
        // With no host in the assets config, the URL is set to "".
        String url = TextUtils.isEmpty(initUrl)?"":initUrl;

        metaInfo.setDcUrl(url);
        HeLog.d(TAG + "当前是默认初始化 sdk 的，Host地址为：" + GspMetaInfo.getInstance().getDcServerNodeUrl());
        // Step -1 carries only load_step and does not start the load timer.
        dcLifeCycle(0, -1);
    }

    /**
     * Default initialisation as called from the Activity start (HeSDKAnalyticHelper.initDcSDK2).
     */
    public void initDcSDK2() {
        initDcSDK();
    }
}
