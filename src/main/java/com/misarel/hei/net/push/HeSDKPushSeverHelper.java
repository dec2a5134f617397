/*
 * Reports push registration data to a push server: the device token, and topics to add or remove.
 * Each request gathers app id, user id, the platform value from asset config and a millisecond
 * timestamp, then adds a sign value computed by SignUtils.doSign from those parameters and
 * SignSecret. It posts to an endpoint path appended to the host set through setPushHost, with a
 * header set built once and reused. The host starts empty and paths are appended with no
 * separator, so setPushHost needs a host ending in "/" before any request. On success the token
 * and user id, or the topic list, go into shared preferences, so the stored values follow what the
 * server last accepted.
 */
package com.misarel.hei.net.push;

import android.content.Context;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SignUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 推送 设备注册相关的联网操作
 */
public class HeSDKPushSeverHelper {

    /**
     * Key passed to SignUtils.doSign for the sign parameter of every request in this class.
     */
    private static final String SignSecret = "YOUR_SIGN_SECRET";

    private static final String TAG = "[HeSDKPushSeverHelper] ";

    /**
     * Shared instance, created by the first getInstance call and kept for the life of the process.
     */
    private static HeSDKPushSeverHelper mInstance;

    public static HeSDKPushSeverHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKPushSeverHelper();
        }

        return mInstance;
    }

    private HeSDKPushSeverHelper() {
    }

    /**
     * Read on each request, so a change made with setPushHost applies to the next call.
     */
    private String pushHost = "";
    /**
     * Header set cached by getHeSDKHeader; null means it has not been built yet.
     */
    private Parameter parameter = null;

    /**
     * 上报token到推送服接口
     */
    public void regPushToken(final Context context, final String appId, final String gameUserId, final String token, final String channelName) {
        // Passes a callback with an empty body, so the result is only logged and, on success,
        // stored.
        regPushToken(context, appId, gameUserId, token, channelName, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String content) {

            }
        });
    }

    /**
     * 上报token到推送服接口
     */
    public void regPushToken(final Context context, final String appId, final String gameUserId, final String token, final String channelName, final HeSDKNetCallback callback) {
        // With host "H/" this yields "H/api/push/updateToken"; with the initial empty host it is
        // only the bare path.
        String url = getPushHost() + "api/push/updateToken";

        Parameter parameterR = new Parameter();

        parameterR.add("appId", appId);
        parameterR.add("userId", gameUserId);
        parameterR.add("token", token);
        parameterR.add("channelName", channelName);

        parameterR.add("userPlatform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));

        // The timestamp is added before the sign step, so it is part of what doSign receives.
        parameterR.add("time", "" + System.currentTimeMillis());
        // doSign sees parameterR as it stands here; any parameter added after this line would not
        // be part of the signed input.
        parameterR.add("sign", SignUtils.doSign(parameterR, SignSecret));

        HttpRequest.POST(context,
                url,
                getHeSDKHeader(context),
                parameterR,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception exception) {
                        // Only a missing exception counts as success; the response body is not
                        // inspected.
                        if (exception == null) {
                            HeLog.d(TAG + "regPushToken : " + response);
                            // Previous values stay in place when a request fails, so these keys
                            // hold the last token and user id the request succeeded with.
                            HeSharedPreferences.put(context, "notification_token", token);
                            HeSharedPreferences.put(context, "notification_userId", gameUserId);
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, response);
                        } else {
                            HeLog.d(TAG + "regPushToken 请求失败: " + response);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        }
                    }
                }
        );
    }

    /**
     * 上报推送topic到推送服接口
     */
    public void regPushTopic(final Context context, final String appId, final String userId, final String channelName, final String userPlatform, final Set<String> topics) {
        // The JSON array follows the Set's iteration order; an empty set sends "[]".
        JSONArray topicsJson = new JSONArray();
        for (String topic : topics) {
            topicsJson.put(topic);
        }

        String url = getPushHost() + "api/push/updateTag";

        Parameter parameterR = new Parameter();

        parameterR.add("appId", appId);
        parameterR.add("userId", userId);
        // Tags travel as JSON text inside one parameter, for example ["news","sale"].
        parameterR.add("tags", topicsJson.toString());

        parameterR.add("time", "" + System.currentTimeMillis());
        parameterR.add("userPlatform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));

        parameterR.add("sign", SignUtils.doSign(parameterR, SignSecret));

        HttpRequest.POST(context,
                url,
                getHeSDKHeader(context),
                parameterR,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception exception) {
                        if (exception == null) {
                            HeLog.d(TAG + "regPushTopic : " + response);
                            // Replaces the stored list with exactly this call's topics rather than
                            // merging them with earlier ones.
                            HeSharedPreferences.put(context, "notification_topics", topicsJson.toString());
                        } else {
                            HeLog.d(TAG + "regPushTopic 请求失败: " + response);
                        }
                    }
                }
        );
    }

    /**
     * 删除推送topic到推送服接口
     */
    public void deletePushTopic(final Context context, final String appId, final String userId, final String channelName, final String userPlatform, final Set<String> topics) {
        JSONArray topicsJson = new JSONArray();
        for (String topic : topics) {
            topicsJson.put(topic);
        }

        // Builds the same parameters as regPushTopic and posts them to the deleteTag endpoint.
        String url = getPushHost() + "api/push/deleteTag";

        Parameter parameterR = new Parameter();

        parameterR.add("appId", appId);
        parameterR.add("userId", userId);
        parameterR.add("tags", topicsJson.toString());

        parameterR.add("time", "" + System.currentTimeMillis());
        parameterR.add("userPlatform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));

        parameterR.add("sign", SignUtils.doSign(parameterR, SignSecret));

        HttpRequest.POST(context,
                url,
                getHeSDKHeader(context),
                parameterR,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response, Exception exception) {
                        if (exception == null) {
                            HeLog.d(TAG + "regPushTopic : " + response);
                            // The deleted topics leave the stored list, so setTopic sends them
                            // again when they are set once more.
                            JSONArray keptJson = new JSONArray();
                            try {
                                // The "[]" default makes a missing key parse as an empty array, so
                                // the stored list then becomes "[]".
                                JSONArray storedJson = new JSONArray(HeSharedPreferences.getString(context, "notification_topics", "[]"));
                                for (int i = 0; i < storedJson.length(); i++) {
                                    // Example: stored ["a","b","c"] with topics {"b"} keeps
                                    // ["a","c"].
                                    if (!topics.contains(storedJson.getString(i))) {
                                        keptJson.put(storedJson.getString(i));
                                    }
                                }
                            } catch (JSONException e) {
                                // On a parse failure keptJson holds only entries copied before it,
                                // and the next line still writes it, so an unreadable stored value
                                // becomes "[]".
                                e.printStackTrace();
                            }
                            HeSharedPreferences.put(context, "notification_topics", keptJson.toString());
                        } else {
                            HeLog.d(TAG + "regPushTopic 请求失败: " + response);
                        }
                    }
                }
        );
    }

    public String getPushHost() {
        return pushHost;
    }

    /**
     * Not validated; the value is used as-is by the next request.
     */
    public void setPushHost(String pushHost) {
        this.pushHost = pushHost;
    }

    /**
     * 获取HeSDK约定的统一的请求头
     */
    private Parameter getHeSDKHeader(final Context context) {
        // Built once from the first context passed in; later calls reuse these values unchanged,
        // including the device id and version name.
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
        }
        return parameter;
    }
}
