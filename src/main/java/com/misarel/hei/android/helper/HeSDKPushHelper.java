/*
 * Connects a channel's push SDK to the game. When the assets config value "notification_switch" is
 * set and is not "false", register asks the channel's push adapter for a token and hooks up
 * channelSDKPushCallback. The token and the user id from setAlias go to the push server through
 * registerGts once both are non-empty. Extras from launch or new intents and from notification
 * callbacks become JSON strings, which go to the listener and to analytics. Events raised before
 * analytics is initialised wait in a static JSONArray that dcPush2 replays. Until register or
 * dcPush2 loads the switch, isOpen is empty and the gated methods do nothing.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKNotifyListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.push.HeSDKPushSeverHelper;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKPushHelper {

    private static final String TAG = "[HeSDKPush] ";
    private static HeSDKNotifyListener _listener;
    private static Context mContext;
    /**
     * Last user id given to setAlias, kept so the token callback in register can register with it
     * when the alias came first.
     */
    private static String heGameUserId = "";
    /**
     * Token delivered by the channel adapter, which setAlias reuses; whichever of token and alias
     * arrives second is the call that registerGts can complete.
     */
    private static String hePushToken = "";
    /**
     * Raw value of the notification_switch config; an empty value or the exact string "false"
     * disables the gated methods.
     */
    private static String isOpen = "";
    private boolean registerGts = false;
    /**
     * Queue of analytics events recorded while isInitDcSuccess is false; each entry has push_step
     * and push_result, and request events also carry inter_time and load_duration_all.
     */
    private static final JSONArray array = new JSONArray();
    private static HeSDKPushHelper instance;

    private HeSDKPushHelper() {

    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static HeSDKPushHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKPushHelper();
        }
        return instance;
    }

    public void setNotifyListener(HeSDKNotifyListener listener) {
        HeLog.d(TAG + " setAccountListener, call ...");
        _listener = listener;
    }

    public void register(final Context context) {
        mContext = context;
        final String channelName = HeSDKBuilder.getInstance().getChannelName();
        isOpen = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "notification_switch");
        HeLog.d(TAG + "  渠道推送开关 : " + isOpen);
        // Any non-empty value other than exactly "false" enables push, e.g. "true" or "1"; the
        // same test guards the other entry points.
        if (!TextUtils.isEmpty(isOpen) && !"false".equals(isOpen)) {
            String dcPlatform = HeSDKBuilder.getInstance().getDcPlatform();
            final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
            if (channelAdapter != null) {
                PushAdapterBase pushAdapter = channelAdapter.getPushAdapter();
                // The token arrives asynchronously; if setAlias has not yet supplied a user id,
                // registerGts returns early, and setAlias later repeats the registration with the
                // stored token.
                pushAdapter.register(context, new HeSDKResultCallback() {
                    @Override
                    public void onResult(ResultCode code, String notificationToken) {
                        HeLog.d(TAG + "  notificationToken : " + notificationToken);
                        hePushToken = notificationToken;
                        registerGts(context, heGameUserId, hePushToken, channelName);
                    }
                });
                // Notification arrivals and clicks reported by the channel flow into
                // channelSDKPushCallback.
                pushAdapter.handleNotification(channelName, dcPlatform, channelSDKPushCallback);
            }
        } else {
            HeLog.d(TAG + "  渠道推送开关关闭 : " + channelName);
        }

    }

    /**
     * Handles an Intent delivered to an activity that is already running: non-empty extras are
     * recorded as a user_click event and forwarded to the listener.
     */
    public void getNewIntentData(Intent intent) {
        HeLog.d(TAG + "  getNewIntentData 渠道推送开关 : " + isOpen);
        if (!TextUtils.isEmpty(isOpen) && !"false".equals(isOpen)) {
            String msg = getMsgFromIntent(intent);
            if (!TextUtils.isEmpty(msg)) {
                dcPush("user_click",msg);
                if (_listener != null) {
                    _listener.onMessageReceived(msg);
                }
            }
        }
    }

    /**
     * Reads the intent that started the activity, with the same handling as getNewIntentData.
     */
    public void getLaunchIntent(Activity activity) {
        HeLog.d(TAG + "  getLaunchIntent 渠道推送开关 : " + isOpen);
        if (!TextUtils.isEmpty(isOpen) && !"false".equals(isOpen)) {
            String msg = getMsgFromIntent(activity.getIntent());
            if (!TextUtils.isEmpty(msg)) {
                dcPush("user_click",msg);
                if (_listener != null) {
                    _listener.onMessageReceived(msg);
                }
            }
        }
    }

    public void setAlias(Context context, String heGameUserId) {
        HeLog.d(TAG + " setAlias 渠道推送开关 : " + isOpen);
        if (!TextUtils.isEmpty(isOpen) && !"false".equals(isOpen)) {
            String channelName = HeSDKBuilder.getInstance().getChannelName();
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
            if (channelAdapter != null) {
                PushAdapterBase pushAdapter = channelAdapter.getPushAdapter();
                pushAdapter.setAlias(context, heGameUserId);
                // The id is stored only when a channel adapter exists, and registration then runs
                // with whatever token register has received so far.
                HeSDKPushHelper.heGameUserId = heGameUserId;
                HeSDKPushHelper.getInstance().registerGts(context, HeSDKPushHelper.heGameUserId, hePushToken, channelName);
            }
        }
    }

    public void setTopic(Context context, Set<String> tags) {
        HeLog.d(TAG + " setTags 渠道推送开关 : " + isOpen);
        if (!TextUtils.isEmpty(isOpen) && !"false".equals(isOpen)) {
            if (tags == null || tags.size() == 0) {
                HeLog.d(TAG + "  topics null");
                return;
            } else {
                //先从SP中的Topics列表获取上次成功的记录，用以去重
                String topics = HeSharedPreferences.getString(context, "notification_topics");
                try {
                    if (!TextUtils.isEmpty(topics)) {
                        JSONArray jsonArray = new JSONArray(topics);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Removes entries from the caller's set in place; e.g. tags {a, b}
                            // with stored ["a"] leaves {b} to subscribe.
                            tags.remove(jsonArray.getString(i));
                        }
                    }
                    if (tags == null || tags.size() == 0) {
                        HeLog.d(TAG + "  Already registered Topics for GtsPush service Last started");
                        return;
                    }
                    String channelName = HeSDKBuilder.getInstance().getChannelName();
                    ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
                    if (channelAdapter != null) {
                        String token = HeSharedPreferences.getString(context, "notification_token");
                        String uid = HeSharedPreferences.getString(context, "notification_userId");
                        // An empty stored notification_userId means the token is not registered
                        // yet; the call returns and these topics are not kept for a later attempt.
                        if (TextUtils.isEmpty(uid)) {
                            //Token还未注册成功
                            HeLog.d(TAG + "  Token 还未成功注册，请稍后重新尝试设置推动订阅");
                            return;
                        } else {
                            // Subscribes on the push server first, then with the channel SDK, both
                            // using the filtered set.
                            HeSDKPushSeverHelper.getInstance().regPushTopic(context, HeSDKBuilder.getInstance().getAppId(), uid, token, channelName, tags);
                            PushAdapterBase pushAdapter = channelAdapter.getPushAdapter();
                            pushAdapter.setTags(context, tags);
                        }
                    }
                } catch (JSONException e) {
                    HeLog.e(TAG, "注册推送订阅异常", e);
                }
            }
        }
    }

    public void deleteTopic(Context context, Set<String> tags) {
        HeLog.d(TAG + " deleteTopic 渠道推送开关 : " + isOpen);
        if (!TextUtils.isEmpty(isOpen) && !"false".equals(isOpen)) {
        }
    }

    /**
     * Returns false when the check throws, so a failure reads the same as notifications being off.
     */
    public boolean isNotificationEnabled(Context context) {
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * 前往通知设置页面
     */
    public void gotoNotificationSet(Activity activity) {
        Intent intent = new Intent();
        // API 26 and up uses the public app-notification settings action; 21 to 25 sends the same
        // action string with the "app_package" and "app_uid" extras; older versions open the app
        // details screen instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, SysUtils.getPackageName(activity));
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", SysUtils.getPackageName(activity));
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", SysUtils.getPackageName(activity), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Sends the token and user id to the push server, logging analytics before and after; both
     * must be non-empty or nothing is sent.
     */
    public void registerGts(Context context, String uid, String token, String channelName) {
        if (TextUtils.isEmpty(token)) {
            HeLog.d(TAG + "  registerGts failed : token is null");
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            HeLog.d(TAG + "  registerGts failed : uid is null");
            return;
        }
        // The returned timestamp is passed back with the after-step so dcPushRequest can work out
        // the request duration; a successful result is logged with an empty message.
        long requestTime = dcPushRequest(DcStep.REGISTER.getBefore(), token, 0);
        HeSDKPushSeverHelper.getInstance().regPushToken(context, HeSDKBuilder.getInstance().getAppId(), uid, token, channelName, new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode resultCode, String msg) {
                dcPushRequest(DcStep.REGISTER.getAfter(),resultCode == HeSDKNetCallback.ResultCode.SUCCESS ? "": msg, requestTime);
            }
        });
    }

    private final ChannelSDKPushCallback channelSDKPushCallback = new ChannelSDKPushCallback() {
        @Override
        public void onNotificationMessageClicked(Map<String, String> extras) {
            HeLog.d(TAG + "  handleNotification onNotificationMessageClicked ");
            String type = extras.get("he-tag");
            // A click reaches the listener only when the extras carry a non-empty "he-tag";
            // getMsgFromMap then strips that key from the message.
            if (_listener != null && !TextUtils.isEmpty(type)) {
                String msg = getMsgFromMap(extras);
                _listener.onMessageReceived(msg);
            }
        }

        @Override
        public void onNotificationMessageArrived(Map<String, String> extras) {
            HeLog.d(TAG + "  handleNotification onNotificationMessageArrived ");
            // Arrivals are only recorded as app_foreground analytics and are not forwarded to the
            // listener.
            String msg = getMsgFromMap(extras);
            dcPush("app_foreground",msg);
        }
    };

    /**
     * Returns null for a null or empty map, "" when he-tag was the only entry, and otherwise a
     * JSON object of the remaining entries; e.g. {he-tag=x, id=5} gives {"id":"5"}. The he-tag
     * entry is removed from the caller's map.
     */
    private String getMsgFromMap(Map<String, String> extras) {
        if (extras == null || extras.size() == 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        extras.remove("he-tag");
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            HeLog.d(TAG + "  getMsgFromMap Key = " + entry.getKey() + ", Value = " + entry.getValue());
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HeLog.d(TAG + "  getMsgFromMap : " + jsonObject.toString());
        String msg = null;
        if (extras == null || extras.size() == 0) {
            msg = "";
        } else {
            msg = jsonObject.toString();
        }
        return msg;
    }

    /**
     * Copies every extra except "profile" into a JSON object and returns its text; it returns ""
     * when there are no extras, none remain, or a JSONException occurs.
     */
    private String getMsgFromIntent(Intent intent) {
        JSONObject jsonObject = new JSONObject();
        Bundle bundle = intent.getExtras();
        try {
            if(bundle != null) {
                Set<String> keys = bundle.keySet();
                for(String key : keys) {
                    Object obj = bundle.get(key);
                    if(!"profile".equals(key)) {
                        jsonObject.put(key, obj);
                    }
                }
                HeLog.d(TAG + "  getMsgFromIntent   getBundleExtra : " + jsonObject.toString());
                if(!"{}".equals(jsonObject.toString())) {
                    return jsonObject.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the event at once if analytics is initialised, otherwise appends it to array for
     * dcPush2 to replay.
     */
    public void dcPush(String step,String result) {
        try {
            if (HeSDKBuilder.getInstance().isInitDcSuccess()) {
                HeSDKAnalyticHelper.getInstance().dcPush(step, result);
            } else {
                HeLog.d(TAG + "  Push打点时 SDK尚未初始化，缓存打点数据");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("push_step",step);
                jsonObject.put("push_result",result);
                array.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dcPush(String step, JSONObject data) {
        dcPush(step, data.toString());
    }

    /**
     * Reloads the switch and, if it is enabled, replays each queued event through the analytics
     * helper's dcPush; request events are replayed with only their step and result.
     */
    public void dcPush2(Context context) {
        isOpen = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "notification_switch");
        HeLog.d(TAG + "  渠道推送开关 : " + isOpen);
        if (TextUtils.isEmpty(isOpen) || "false".equals(isOpen)) {
            return;
        }

        try {
            if (array == null || array.length() == 0) {
                return;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String step = jsonObject.optString("push_step");
                String result = jsonObject.optString("push_result");
                HeSDKAnalyticHelper.getInstance().dcPush(step, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current time so the caller can pass it back as interTime; interTime 0 gives a
     * duration of 0, while interTime 1000 with the current time 1450 gives 450 ms. Queued entries
     * store both numbers as strings.
     */
    public long dcPushRequest(String step, String result, long interTime) {
        long nowTime = System.currentTimeMillis();
        long loadDurationAll = 0;
        if (interTime > 0) {
            loadDurationAll = nowTime - interTime;
        }

        try {
            if (HeSDKBuilder.getInstance().isInitDcSuccess()) {
                HeSDKAnalyticHelper.getInstance().dcPushRequest(step, result,nowTime,loadDurationAll);
            } else {
                HeLog.d(TAG + "  Push打点时 SDK尚未初始化，缓存打点数据");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("push_step",step);
                jsonObject.put("push_result",result);
                jsonObject.put("inter_time",nowTime + "");
                jsonObject.put("load_duration_all",loadDurationAll + "");
                array.put(jsonObject);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }
}
