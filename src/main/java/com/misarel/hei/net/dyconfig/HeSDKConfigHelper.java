/*
 * Fetches client configuration from a server whose base host must be set through setConfigHost
 * before any request. The dynamic, DC and payment config calls post form parameters through the
 * OkHttp wrapper. On a network error or an empty reply, each of these retries the same URL,
 * parameters and headers through Volley, whose raw body is decoded before it reaches the callback.
 * The ad config call encrypts its parameters and decrypts the "ret" field of the reply, while
 * serverEventProcess posts raw JSON; neither of them falls back to Volley. Every request shares
 * one header set, built from the first Context and then cached.
 */
package com.misarel.hei.net.dyconfig;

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

public class HeSDKConfigHelper {
    private static final String TAG = "[HeSDKConfigHelper] ";

    /**
     * Filled lazily by getInstance.
     */
    public static HeSDKConfigHelper mInstance;
    private String configHost = "";
    /**
     * Built on first use by getHeSDKHeader and reused by every request, including the Volley
     * fallback.
     */
    private Parameter parameter = null;

    private HeSDKConfigHelper() {
    }

    public static HeSDKConfigHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKConfigHelper();
        }
        return mInstance;
    }

    public String getConfigHost() {
        return configHost;
    }

    public void setConfigHost(String configHost) {
        this.configHost = configHost;
    }

    /**
     * Requests gzip, which matches the decoding of networkResponse.data in getConfigByVolley.
     */
    private Parameter getHeSDKHeader(Context activity)   {

        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_channel_name"));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_platform"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(activity));
            parameter.add("Accept-Encoding", "gzip");
        }
        return parameter;
    }


    /**
     * Calls the callback exactly once: either here with the OkHttp reply, or from the Volley
     * fallback.
     */
    public void getDyConfig(final Context activity,final Parameter parameter, final HeSDKNetCallback callback) {
        final String url=getConfigHost()+"api/dynamicFrontConfig/getDynamicFrontConfig";
        HttpRequest.POST(activity, url,getHeSDKHeader(activity),parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception exception) {
                if(exception!=null||TextUtils.isEmpty(response)){
                    HeLog.e(TAG,"getDynamicFrontConfig okhttp  请求失败: "+response,exception);
                    // The retry reuses the caller's parameters and the cached headers, and the tag
                    // "DyConfig" labels it in the Volley logs.
                    getConfigByVolley(activity,"DyConfig",url, parameter, getHeSDKHeader(activity), callback);
                    return;
                }
                // The reply is passed through unparsed, so any status code inside it is left to
                // the caller.
                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS,response);
            }
        });


    }

    /**
     * The parameters are turned into JSON by toParameterJson, AES-CBC encrypted and sent as a
     * single form field named "data".
     */
    public void getDyAdConfig(Context activity, Parameter parameter,final byte[] iv, final byte[] key,final  HeSDKNetCallback callback){
        String url=getConfigHost()+"api/ad/query-event";
        String encrypt = AESCbcUtil.encrypt(parameter.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter encryptParams=new Parameter();
        encryptParams.add("data",encrypt);

        HttpRequest.POST(activity, url, getHeSDKHeader(activity),encryptParams, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception exception) {
                if(exception!=null||TextUtils.isEmpty(response)){
                    HeLog.e(TAG,"getDyAdConfig okhttp  请求失败",exception);
                    // This endpoint has no Volley fallback, so a network failure goes straight to
                    // FAILED.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED,response);
                    return;
                }
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The reply must be plain JSON with code 0: {"code":0,"ret":"..."} has ret
                    // decrypted and passed as SUCCESS, while {"code":5} reports FAILED with the
                    // raw response.
                    int code=jsonObject.optInt("code");
                    if(code==0){
                        // optString returns an empty string when "ret" is absent, which then fails
                        // the emptiness check below.
                        String decrypt = AESCbcUtil.decrypt(jsonObject.optString("ret"), TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        if(!TextUtils.isEmpty(decrypt)){
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS,decrypt);
                        }else {
                            HeLog.e(TAG+"getDyAdConfig okhttp  decrypt 异常");
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,response);
                        }

                    }else{
                        HeLog.e(TAG+"getDyAdConfig okhttp  状态码异常 "+code);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,response);
                    }

                }catch (JSONException e){
                    // A reply that is not JSON also reports FAILED with the raw text.
                    HeLog.e(TAG,"getDyAdConfig okhttp  JSONException",e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED,response);
                }


            }
        });


    }


    /**
     * Follows the same flow as getDyConfig, with a different endpoint and the Volley tag
     * "Analytic".
     */
    public void getDcDyConfig(final Context activity, final Parameter parameter, final  HeSDKNetCallback callback){
        final String url=getConfigHost()+"api/dynamicDcConfig/getDynamicDcConfig";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity),parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception exception) {
                if(exception!=null||TextUtils.isEmpty(response)){
                    HeLog.e(TAG,"getDcDyConfig okhttp  请求失败: "+response,exception);
                    getConfigByVolley(activity,"Analytic",url, parameter, getHeSDKHeader(activity), callback);

                    return;
                }
                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS,response);
            }
        });

    }


    /**
     * Follows the same flow as getDyConfig, with the payment endpoint and the Volley tag
     * "Payment".
     */
    public void getPaymentConfig(final Context activity, final Parameter parameter, final  HeSDKNetCallback callback){
        final String url=getConfigHost()+"api/payment/config/client";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity),parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception exception) {
                if(exception!=null||TextUtils.isEmpty(response)){
                    HeLog.e(TAG,"getPaymentConfig okhttp  请求失败",exception);
                    getConfigByVolley(activity,"Payment",url, parameter, getHeSDKHeader(activity), callback);
                    return;
                }
                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS,response);
            }
        });

    }

    /**
     * Sends one matched DC event (JSON body) for server-side processing; the raw reply, holding
     * the events to forward, goes to the caller. No Volley fallback.
     */
    public void serverEventProcess(final Context activity, final String json, final HeSDKNetCallback callback){
        final String url=getConfigHost()+"api/dynamicDcConfig/serverEventProcess";
        // Posts the caller's JSON string unchanged as the request body.
        HttpRequest.JsonPOST(activity, url, getHeSDKHeader(activity), json, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception exception) {
                if(exception!=null||TextUtils.isEmpty(response)){
                    HeLog.e(TAG,"serverEventProcess okhttp  请求失败: "+response,exception);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED,response);
                    return;
                }
                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS,response);
            }
        });
    }

    /**
     * Public, so it can also be called on its own; the tag only labels this request in
     * VolleyRequest and in the log lines.
     */
    public void getConfigByVolley(Context activity,final String tag,String url, Parameter parameter, Parameter headers, final HeSDKNetCallback callback) {

        VolleyRequest.POST(activity, url, tag,parameter, headers, new VolleyCallBack() {

            @Override
            public void onResponse(String response, NetworkResponse networkResponse) {
                try {
                    HeLog.d(TAG+"dynamicConfig volley  "+tag+" success");
                    // The response string is ignored on success; the result comes from the raw
                    // networkResponse bytes, decoded as UTF-8 by CommonUtils.uncompressToString.
                    String resp = CommonUtils.uncompressToString(networkResponse.data, "UTF-8");
                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, resp);
                } catch (Exception e) {
                    HeLog.e(TAG,"dynamicConfig volley "+tag+" success, but exception happend： " + response, e);
                    // If decoding throws, FAILED carries the response text and networkResponse
                    // joined into one message.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed:" + response+" networkResponse :"+networkResponse);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                HeLog.e(TAG,"dynamicConfig volley  "+tag+" 请求失败 ",error);
                // error.networkResponse is null when no reply arrived, so the message then ends in
                // "null".
                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed networkResponse:" + error.networkResponse);

            }
        });
    }
}
