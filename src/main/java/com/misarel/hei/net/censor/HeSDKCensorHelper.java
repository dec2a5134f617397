/*
 * Sends text to a remote audit service and reports the verdict through a callback. auditText
 * builds a JSON request holding the type, event id and data, and AES-CBC encrypts it with an iv
 * and key that are first passed through TinkUtil.decrypt. It wraps the ciphertext in a clientData
 * field, posts it as JSON, then decrypts the reply with the same iv and key and maps its code to
 * SUCCESS or FAILED. The host is static, and the headers are built once and cached in the
 * singleton.
 */
package com.misarel.hei.net.censor;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKCensorHelper {

    private static final String TAG   = "[CensorHelper] ";
    private static HeSDKCensorHelper mInstance;
    /**
     * Static, so setAuditHost changes the host for every later request; auditText appends
     * "api/text/audit" directly, so the host needs a trailing slash.
     */
    private static String       CensorHost = "https://censor.sdk-service.example/";
    /**
     * Null until the first getHeSDKHeader call, then reused for every request.
     */
    private          Parameter  parameter  = null;

    private HeSDKCensorHelper() {
    }

    /**
     * Lazily creates the one instance on the first call; later calls return that same object.
     */
    public static HeSDKCensorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKCensorHelper();
        }
        return mInstance;
    }

    public String getAuditHost(){
        return CensorHost;
    }

    public void setAuditHost(String host){
        CensorHost=host;
    }

    /**
     * Values are read only when the cache is empty, so the app id, version and platform from the
     * first Context are kept for the life of the instance.
     */
    private Parameter getHeSDKHeader(Context activity)   {

        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("Content-Type", "application/json");
            parameter.add("reqSource", "client");
            parameter.add("appId", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId"));
            // The same appId config value is sent under a second header name.
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(activity));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_platform"));
        }
        return parameter;
    }

    /**
     * The iv and key stay encrypted until use: each is passed through TinkUtil.decrypt once for
     * the request and again inside the response handler.
     */
    public void auditText(final Context  activity,String eventId,JSONObject data, final byte[] iv, final byte[] key,final HeSDKNetCallback callback) {

        String url=getAuditHost()+"api/text/audit";

        //kv键值对放到一个请求里(包括type,eventId,data)
        JSONObject jsonObject =new JSONObject();

        try {
            jsonObject.put("type","TEXTRISK");
            jsonObject.put("eventId",eventId);
            jsonObject.put("data",data);
        }catch ( JSONException e){
            //Neednt handler
        }

        //加密后放入clientData提交
        String clientData = AESCbcUtil.encrypt(jsonObject.toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(key)).replace("\n", "");

        // The encrypted payload is the only field of the posted body.
        JSONObject body = new JSONObject();
        try {
            body.put("clientData",clientData);
        } catch (JSONException e) {
            // Failure here is thrown unchecked instead of reaching the callback.
            throw new RuntimeException(e);
        }

        HttpRequest.JsonPOST(activity, url,getHeSDKHeader(activity),body.toString(), new ResponseListener() {
            @Override
            public void onResponse(String response, Exception exception) {
                // A network error or an empty body both report FAILED with a fixed message, not
                // the server text.
                if(exception!=null||TextUtils.isEmpty(response)){
                    HeLog.e(TAG,"auditText response 请求失败: "+response,exception);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"net failed");
                    return;
                }

                HeLog.d("response: "+response);
                String responseData;
                int code;
                try {
                    // The whole response body is treated as ciphertext; any decryption or JSON
                    // parse failure goes to the catch, which hands the raw response to the
                    // callback.
                    responseData = AESCbcUtil.decrypt(response, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                    HeLog.d("responseData: "+responseData);
                    JSONObject jsonObject=new JSONObject(responseData);
                    // optInt yields 0 when "code" is missing or not numeric, which lands in the
                    // FAILED branch.
                    code=jsonObject.optInt("code");

                }catch (Exception e){
                    HeLog.e(TAG,"auditText failed "+response,e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED,response);
                    return;
                }

                // Only 1100 is success: a decrypted {"code":1100} gives SUCCESS and {"code":0}
                // gives FAILED, and both pass the decrypted text.
                if(code==1100){
                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS,responseData);
                }else{
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED,responseData);
                }
            }
        });
    }
}
