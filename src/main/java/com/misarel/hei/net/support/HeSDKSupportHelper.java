/*
 * Fetches configuration and custom event data from a support server using AES-CBC encrypted
 * bodies. Each request serialises the caller's parameters to JSON and encrypts them with an iv and
 * key that are first run through TinkUtil.decrypt. The result is posted as a single "data" field
 * with cached headers that request gzip. Replies go through consumeData, which expects JSON with
 * "code" and "ret", decrypts "ret" with the same iv and key and hands the plaintext to the
 * callback. Only getSupportConfig retries through Volley when the OkHttp call fails or returns an
 * empty body; getCustomEvent reports failure directly and delCustomEvent only logs.
 */
package com.misarel.hei.net.support;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.misarel.hei.android.volley.utils.VolleyCallBack;
import com.misarel.hei.android.volley.utils.VolleyRequest;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKSupportHelper {

    private static final String TAG = "[HeSDKSupportHelper] ";

    /**
     * Created on first getInstance call; the field is public, so other code can read or replace
     * it.
     */
    public static HeSDKSupportHelper mInstance;

    public static HeSDKSupportHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKSupportHelper();
        }

        return mInstance;
    }

    private HeSDKSupportHelper() {
    }

    /**
     * Endpoint paths are appended directly, so a host ending in "/" is needed; empty until
     * setSupportHost is called.
     */
    private String supportHost = "";
    /**
     * Header set cached by getHeSDKHeader; null until the first request builds it.
     */
    private Parameter parameter = null;

    public String getSupportHost() {
        return supportHost;
    }

    public void setSupportHost(String supportHost) {
        this.supportHost = supportHost;
    }

    /**
     * 获取HeSDK约定的统一的请求头
     */
    private Parameter getHeSDKHeader(final Context context) {
        // Built once from the first context; unlike the push helper's headers, no device id header
        // is sent.
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));

            // 配置需要压缩解压
            parameter.add("Accept-Encoding", "gzip");
        }
        return parameter;
    }

    /**
     * 获取配置接口
     */
    public void getSupportConfig(final Context activity, final Parameter params, final byte[] iv, final byte[] key, final HeSDKNetCallback callback) {
        String url = getSupportHost() + "api/device/isNewDevice";

        // Example: params holding a=1 become {"a":1}, which is encrypted and sent as data=<cipher
        // text>.
        String data = params.toParameterJson().toString();
        // The same iv and key arrays are reused in consumeData to decrypt the reply, so both sides
        // must match.
        String encryptedData = AESCbcUtil.encrypt(data, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        final Parameter encryptedParams = new Parameter();
        encryptedParams.add("data", encryptedData);
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), encryptedParams
                , new ResponseListener() {
                    @Override
                    public void onResponse(String results, Exception exception) {
                        // An empty body counts as failure even without an exception and triggers
                        // the Volley retry.
                        if (exception == null && !TextUtils.isEmpty(results)) {
                            consumeData(results, iv, key, callback);
                        } else {
                            HeLog.e(TAG, "getSupportConfig okhttp  请求失败: " + results, exception);
                            // 切换到volley
                            getSupportByVolley(activity, "Support", url, encryptedParams, getHeSDKHeader(activity), iv, key, callback);
                        }
                    }
                }
        );


    }

    /**
     * 获取自定义打点事件
     */
    public void getCustomEvent(final Context activity, final Parameter params, final byte[] iv, final byte[] key, final HeSDKNetCallback callback) {
        String url = getSupportHost() + "api/ad/getCustomEvent";

        String data = params.toParameterJson().toString();
        String encryptedData = AESCbcUtil.encrypt(data, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        final Parameter encryptedParams = new Parameter();
        encryptedParams.add("data", encryptedData);
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), encryptedParams
                , new ResponseListener() {
                    @Override
                    public void onResponse(String results, Exception exception) {
                        if (exception == null && !TextUtils.isEmpty(results)) {
                            consumeData(results, iv, key, callback);
                        } else {
                            HeLog.e(TAG, "getCustomEvent okhttp  请求失败: " + results, exception);
                            // The message carries the exception text when there is one, otherwise
                            // the raw results, which is empty when the body was empty.
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed" + " networkResponse:" + (exception != null ? exception.getMessage() : results));
                        }
                    }
                }
        );
    }

    /**
     * 删除打点详情
     */
    public void delCustomEvent(final Context activity, final Parameter params, final byte[] iv, final byte[] key) {
        String url = getSupportHost() + "api/ad/delCustomEvent";

        String data = params.toParameterJson().toString();
        String encryptedData = AESCbcUtil.encrypt(data, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        final Parameter encryptedParams = new Parameter();
        encryptedParams.add("data", encryptedData);
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), encryptedParams
                , new ResponseListener() {
                    @Override
                    public void onResponse(String results, Exception exception) {
                        // No callback is taken; success and failure log the same line and the
                        // reply is ignored.
                        HeLog.d(TAG + "delCustomEvent okhttp  删除关键行为事件");
                    }
                }
        );
    }


    /**
     * volley 获取配置
     */
    public void getSupportByVolley(final Context context, final String tag, final String url, final Parameter params, final Parameter header, final byte[] iv, final byte[] key, final HeSDKNetCallback callback) {
        // The tag is handed to VolleyRequest and appears in every log line of this method.
        VolleyRequest.POST(context, url, tag, params, header, new VolleyCallBack() {

            @Override
            public void onErrorResponse(VolleyError error) {
                HeLog.e(TAG, "getSupportByVolley   " + tag + " 请求失败 ", error);
                // When no response arrived, networkResponse is null and the message ends with
                // "null".
                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed" + " networkResponse:" + error.networkResponse);
            }

            @Override
            public void onResponse(String response, NetworkResponse networkResponse) {
                try {

                    HeLog.d(TAG + "getSupportByVolley   " + tag + " success");
                    // Reads networkResponse.data as bytes through CommonUtils.uncompressToString
                    // with UTF-8 rather than using the response string.
                    String rets = CommonUtils.uncompressToString(networkResponse.data, "UTF-8");
                    consumeData(rets, iv, key, callback);
                } catch (Exception e) {
                    HeLog.e(TAG, "getSupportByVolley  " + tag + " success, but exception happend： " + response, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed:" + response + " networkResponse :" + networkResponse);
                }
            }
        });
    }

    private void consumeData(String results, byte[] iv, byte[] key, HeSDKNetCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(results);
            // optInt returns 0 when "code" is missing or not a number, so such a reply takes the
            // success branch.
            int code = jsonObject.optInt("code");
            if (code == 0) {
                // optString returns "" when "ret" is missing; an empty decryption result goes to
                // the failure branch below.
                String supportConfig = AESCbcUtil.decrypt(jsonObject.optString("ret"), TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                if (!TextUtils.isEmpty(supportConfig)) {
                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, supportConfig);
                } else {
                    HeLog.e(TAG + "getDyAdConfig   decrypt 异常");
                    // Failures pass the raw, still encrypted reply text to the callback.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, results);
                }
            } else {
                HeLog.e(TAG + "getDyAdConfig   状态码异常 " + code);
                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, results);
            }
        } catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, ends up here and is reported as
            // FAILED.
            HeLog.e(TAG, "getDyAdConfig   JSONException", e);
            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, results);
        }

    }


}
