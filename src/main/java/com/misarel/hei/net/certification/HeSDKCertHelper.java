/*
 * Signs, encrypts and sends requests to a real-name verification gateway and an A/B-testing
 * gateway, then turns their replies into HeSDKNetCallback results. Each request method follows one
 * sequence. It reads the app ID, key ID and secret key, which are cached on the singleton after
 * the first non-empty read from the assets config, and stops early if any of them is empty. It
 * then builds a JSON header with a fresh millisecond timestamp, derives the AES IV from that
 * timestamp plus the key, encrypts any JSON body, and signs the header string, the ciphertext and
 * the key with SHA-256 before sending a GET or POST. Most replies are decrypted with the same key
 * and IV before their code and data fields are read. The base URL comes from config or from a
 * built-in default, and each method appends its own api/v1 path.
 */
package com.misarel.hei.net.certification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.MD5EncodeUtil;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.StringUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证相关接口定义
 */
public class HeSDKCertHelper {
    private static final String TAG = "[HeSDKCertHelper] ";
    /**
     * Credential caches filled lazily by the three getCube getters. An empty value means "not
     * loaded yet", so the matching getter reads the assets config again on its next call.
     */
    private String Cube_AppID="";
    private String Cube_KeyID="";
    private String Cube_SecretKey = "";

    /**
     * Default real-name gateway base. It ends with a slash because request paths such as
     * api/v1/realnames are appended without one.
     */
    private static final String CERT_CN = "https://cube-gateway.example/";

    /**
     * A/B-testing base chosen by getAbTestUrl when the configured server node is exactly CN.
     */
    private static final String ABTEST_CN = "https://datatools-gateway-prod.example/";

    /**
     * A/B-testing base chosen for any server node other than CN or QA, including a node that is
     * not set.
     */
    public static final String ABTEST_OVERSEA = "https://datatools-gateway-overseas-prod.example/";

    /**
     * A/B-testing base chosen when the configured server node is exactly QA.
     */
    public static final String ABTEST_QA = "https://datatools-gateway-qa.example/";

    /**
     * Private, so instances come only from getInstance, and every caller shares the same
     * credential caches.
     */
    private HeSDKCertHelper(){
    }
    /**
     * Lazily created single instance. Because it holds the cached credentials, a value loaded once
     * stays for the life of the process.
     */
    private static HeSDKCertHelper mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HeSDKCertHelper getInstance()
    {
        if(null == mInstance)
        {
            mInstance = new HeSDKCertHelper();
        }
        return mInstance;
    }




    /**
     * Returns the configured gsp_cube_url when it is non-empty, and CERT_CN otherwise. Callers
     * append paths such as api/v1/realnames directly, so a configured value must end with a slash.
     * Without it the host and the path would run together.
     */
    public  String getCubeUrl(Context context) {
        String server = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_cube_url");
        if(!TextUtils.isEmpty(server)){
            return server;
        }
        else{
            return CERT_CN;
        }
    }

    /**
     * Picks the A/B base in this order: a non-empty gsp_abtest_host wins outright, otherwise
     * gsp_dc_serverNode selects the base. For example, an empty host with node QA gives ABTEST_QA,
     * and node US gives ABTEST_OVERSEA. Objects.equals also treats a null node as "other", so a
     * null node gives ABTEST_OVERSEA as well. Any returned host must end with a slash for the same
     * reason as in getCubeUrl.
     */
    public  String getAbTestUrl(Context context) {
        String host = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_abtest_host");
        if(!TextUtils.isEmpty(host)){
            return host;
        }
        String server = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_serverNode");
        if(Objects.equals(server, "CN")){
            return ABTEST_CN;
        }
        else if(Objects.equals(server, "QA")){
            return ABTEST_QA;
        }
        else{
            return ABTEST_OVERSEA;
        }
    }

    /**
     * Returns the cached secret key and reads gsp_cube_key from the assets config only while the
     * cache is empty. The key encrypts bodies, decrypts replies, seeds the IV and ends every
     * signature input, so an empty key blocks every request method.
     */
    public  String getCubeSercetKey(Context context) {
        if(!TextUtils.isEmpty(Cube_SecretKey)){
            return Cube_SecretKey;
        }
        Cube_SecretKey = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_cube_key");
        return Cube_SecretKey;
    }

    /**
     * Returns the cached app ID, loading gsp_cube_appid only while the cache is empty. The app ID
     * goes into every header, and the A/B methods also copy it into their request bodies.
     */
    public  String getCubeAppID(Context context) {
        if(!TextUtils.isEmpty(Cube_AppID)){
            return Cube_AppID;
        }
        Cube_AppID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context,"gsp_cube_appid");
        return Cube_AppID;
    }

    /**
     * Returns the cached key ID, loading gsp_cube_keyid only while the cache is empty. It is sent
     * in every header next to appId.
     */
    public  String getCubeKeyID(Context context) {
        if(!TextUtils.isEmpty(Cube_KeyID)){
            return Cube_KeyID;
        }
        Cube_KeyID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context,"gsp_cube_keyid");
        return Cube_KeyID;
    }


    /**
     * 查询实名认证状态
     * @param context
     * @param uid 游戏内用户id
     * @param callback
     */
    public  void searchForCube(final Context context,final String uid,final HeSDKNetCallback callback){
        // Queries the real-name state of one game user with a GET. The uid travels only in the
        // header, so the signature covers just the header string and the key. The callback
        // receives SUCCESS with data.info as text, FAILED with a non-zero code as text, or FAILED
        // with "-1" on a transport or parse failure.
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        // All three credentials are required. If any is empty, no request is made and the callback
        // fires at once; this method reports FAILED here, while most others report UNKNOWN.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "统一账户认证服务密钥未配置");
        }else {
            String cubeurl = getCubeUrl(context) + "api/v1/realnames";
            // One clock reading feeds both the header timestamp and the IV, so the IV can be
            // rebuilt from the timestamp that is sent. Reading the clock twice could let the two
            // drift apart.
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                // The timestamp is sent as a string, so a reading of 1234 goes out as "1234".
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("gameUserId",uid);
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The IV input is the decimal timestamp followed by the key; a timestamp of 1234 with
            // key k hashes "1234k". The array is final so the reply listener can decrypt with the
            // same IV.
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            // The GET signature input is the header string with the key appended. The same header
            // string is then placed in the query, so the header must not change between the two
            // stringJson calls.
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+key);
            // The query is the header string, then &sign=, then the lower-cased hash.
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringGET(context,url, null,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    // Both a non-empty response and a null error are required. An empty body with
                    // no error still takes the "-1" branch.
                    if(!TextUtils.isEmpty(response) && null == error){
                        // The reply is ciphertext under the same key and the per-request IV
                        // derived above.
                        String result = AESCbcUtil.decrypt(response,key,iv);
                        HeLog.d(TAG+ "searchForCube realnames response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            // optInt returns 0 when code is absent, so a reply without a code
                            // field is treated as success.
                            if (code == 0) {
                                JSONObject data = resultJson.optJSONObject("data");
                                // When data is missing, optJSONObject returns null and the next
                                // call throws. The catch below turns that into FAILED "-1".
                                String info = data.optString("info");
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, info);
                            } else {
                                HeLog.e(TAG + "searchForCube realnames  failed" + code);
                                // A non-zero code is passed back as text; for example, code 1001
                                // gives "1001".
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED,""+code);
                            }
                        } catch (Exception e) {
                            HeLog.e(TAG , "searchForCube realnames  failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"-1");
                        }
                    }else {
                        HeLog.e(TAG+ "searchForCube realnames  response 请求失败: " + error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"-1");
                    }
                }
            });
        }
    }

    /**
     * 用户添加实名认证
     * @param context
     * @param realnames
     * @param callback
     */
    public  void addForCube(final Context context,final JSONObject realnames,final HeSDKNetCallback callback){
        // Submits real-name details by POST. realnames is serialized, encrypted and sent as the
        // body, and the signature covers the header string, the ciphertext and the key. On success
        // the callback receives the user's age as text. Every failure path, including a missing
        // data or info object, reports FAILED "0".
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN, "统一账户认证服务密钥未配置");
        }else {
            String cubeurl = getCubeUrl(context) + "api/v1/realnames";
            // A single timestamp is shared by the header and the IV, as in every request method.
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The IV is derived before encryption because the body and the reply both use it.
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            // The body is encrypted before signing because the signature is computed over the
            // ciphertext, not over the plain JSON.
            String body = AESCbcUtil.encrypt(realnames.toString(),key,iv);
            // The POST signature input runs header string, then encrypted body, then key. Any
            // other order yields a different hash.
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            // The encrypted string is sent as the POST body, and the header stays in the query.
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response,key,iv);
                        HeLog.d(TAG+ "addForCube realnames response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            if (code == 0) {
                                JSONObject data = resultJson.optJSONObject("data");
                                // info is read as an object here, while addForCube2 reads it as a
                                // string. A missing or non-object info gives null, which throws
                                // into the catch.
                                JSONObject info = data.optJSONObject("info");
                                int status = info.optInt("status");
                                // Only status 1 or 2 counts as success. For example, status 2 with
                                // age 18 gives SUCCESS "18", and status 0 gives FAILED "0". A
                                // missing age still succeeds, with "0" from optInt.
                                if(status == 1 || status ==2){
                                    int age = info.optInt("age");
                                    HeLog.d(TAG + "addForCube realnames  succes  " + info);
                                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, "" + age);
                                }
                                else {
                                    HeLog.e(TAG + "addForCube realnames  failed status ： " + status);
                                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "0");
                                }
                            } else {
                                HeLog.e(TAG + "addForCube realnames  failed ：" + code);
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "0");
                            }
                        } catch (Exception e) {
                            HeLog.e(TAG , "addForCube realnames failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                        }
                    }else {
                        HeLog.e(TAG+ "addForCube realnames  response 请求失败: " + error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                    }
                }
            });
        }
    }

    /**
     * 用户添加实名认证
     * @param context
     * @param realnames
     * @param callback
     */
    public  void addForCube2(final Context context, JSONObject realnames, final HeSDKNetCallback callback){
        // Sends the same POST as addForCube but handles the reply like searchForCube. The callback
        // receives SUCCESS with data.info as a string, FAILED with a non-zero code as text, or
        // FAILED "-1" on a transport or parse error. Its log lines reuse the addForCube prefix.
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN, "统一账户认证服务密钥未配置");
        }else {
            String cubeurl = getCubeUrl(context) + "api/v1/realnames";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            // realnames must be non-null, because its toString is encrypted before any request is
            // sent.
            String body = AESCbcUtil.encrypt(realnames.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response,key,iv);
                        HeLog.d(TAG+ "addForCube realnames response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            if (code == 0) {
                                JSONObject data = resultJson.optJSONObject("data");
                                String info = data.optString("info");
                                // info is passed through as text whatever its JSON type, so
                                // callers parse it themselves.
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, info);
                            } else {
                                HeLog.e(TAG + "addForCube realnames  failed ：" + code);
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "" + code);
                            }
                        } catch (Exception e) {
                            HeLog.e(TAG , "addForCube realnames failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"-1");
                        }
                    }else {
                        HeLog.e(TAG+ "addForCube realnames  response 请求失败: " + error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"-1");
                    }
                }
            });
        }
    }


    /**
     *  统一处理，用户是否实名认证
     * @param context
     * @param realnames
     * @param callback
     */
    public  void statusesForCube(final Context context,JSONObject realnames, final HeSDKNetCallback callback){
        // Posts an encrypted query to api/v1/statuses. Success returns data.info as a string, and
        // every failure path, including a non-zero code, returns FAILED "0". Its log lines use the
        // seachForCube prefix.
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN, "统一账户认证服务密钥未配置");
        }else {
            // Shares the statuses path with updateForCube; the two differ only in how they handle
            // the reply.
            String cubeurl = getCubeUrl(context) + "api/v1/statuses";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String body = AESCbcUtil.encrypt(realnames.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response,key,iv);
                        HeLog.d(TAG+ "seachForCube statuses response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            // Unlike searchForCube, a non-zero code is not forwarded; only "0"
                            // reaches the caller.
                            if (code == 0) {
                                JSONObject data = resultJson.optJSONObject("data");
                                String info = data.optString("info");
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, info);
                            } else {
                                HeLog.e(TAG + "seachForCube statuses  failed ：" + code);
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "0");
                            }
                        } catch (Exception e) {
                            HeLog.e(TAG , "seachForCube statuses failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                        }
                    }else {
                        HeLog.e(TAG+ "seachForCube statuses  response 请求失败: " + error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                    }
                }
            });
        }
    }


    /**
     * Fire-and-forget overload that delegates with a callback which ignores the result.
     */
    public void updateForCube(Context context,JSONObject statuses) {
        updateForCube(context, statuses, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode returnCode, String message) {

            }
        });
    }

    /**
     * Posts statuses to api/v1/statuses without decrypting the reply. The outcome depends only on
     * whether the transport reported an error, so an empty or non-zero-code reply with a null
     * error still counts as SUCCESS.
     */
    public  void updateForCube(final Context context,JSONObject statuses, final HeSDKNetCallback callback){
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN, "统一账户认证服务密钥未配置");
        }else {
            String cubeurl = getCubeUrl(context) + "api/v1/statuses";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String body = AESCbcUtil.encrypt(statuses.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    HeLog.d(TAG+ "updateForCube response:" + response + " error:" + error);
                    // The description is the raw, still-encrypted response. When there is an error
                    // it becomes response + "_" + error; a null response then yields "null_"
                    // followed by the error's text.
                    String description = response;
                    if (null != error) {
                        description = response + "_" + error;
                    }
                    // State is chosen only from the error, never from the response content.
                    HeSDKNetCallback.ResultCode state = null == error ? HeSDKNetCallback.ResultCode.SUCCESS : HeSDKNetCallback.ResultCode.FAILED;
                    callback.onResult(state, description);
                }
            });
        }
    }

    /**
     * Fire-and-forget overload that delegates with a callback which ignores the result.
     */
    public  void passportForCube(final Context context,JSONObject relations){
        passportForCube(context, relations, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode returnCode, String message) {

            }
        });
    }


    /**
     * Posts relation data to api/v1/relations under service passport instead of anti-addiction. On
     * success the callback receives the raw encrypted response, not decrypted text. On failure it
     * receives response + "_" + error.
     */
    public  void passportForCube(final Context context,JSONObject relations, final HeSDKNetCallback callback){
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN, "统一账户认证服务密钥未配置");
        }else {
            String cubeurl = getCubeUrl(context) + "api/v1/relations";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                // The service value is part of the signed header, so it must stay consistent
                // between the signature and the query.
                header.put("service","passport");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String body = AESCbcUtil.encrypt(relations.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        // Decryption happens only when the he-games tag is loggable at DEBUG, and
                        // its result is only logged. The callback below always gets the
                        // ciphertext.
                        if(Log.isLoggable("he-games", Log.DEBUG)){
                            String result = AESCbcUtil.decrypt(response,key,iv);
                            HeLog.d(TAG+ "passportForCube response:" + result);
                        }
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, response);
                    }else {
                        HeLog.e(TAG+ "passportForCube response 请求失败: " + response +"  "+ error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response + "_" + error);
                    }
                }
            });
        }
    }



    /**
     * Posts a heartbeat with the statuses body to api/v1/heartbeats. There is no callback, so
     * missing credentials and failed requests are only logged, and the caller cannot observe the
     * outcome.
     */
    public  void heartbeatForCube(final Context context, JSONObject statuses){
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
        }else {
            String cubeurl = getCubeUrl(context) + "api/v1/heartbeats";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String body = AESCbcUtil.encrypt(statuses.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        // The reply is decrypted only to log it at DEBUG. Nothing else reads it.
                        if(Log.isLoggable("he-games", Log.DEBUG)){
                            String result = AESCbcUtil.decrypt(response,key,iv);
                            HeLog.d(TAG+ "heartbeatForCube response:" + result);
                        }
                    }else {
                        HeLog.e(TAG+ "heartbeatForCube response 请求失败: " + response +"  "+ error );
                    }
                }
            });
        }
    }

    /**
     * @param context
     * @param releaseChannel 发行渠道
     */
    public  void getPaymentForCube(final Context context,String uid,String releaseChannel, int price, final HeSDKNetCallback callback){
        // Requests payment information for one user by GET on api/v1/payments. uid, release
        // channel and price go in the header, so the header-only signature covers them. Success
        // returns data.info as a string, and any failure returns FAILED "0".
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN,"统一账户认证服务密钥未配置");
        }
        else {
            String cubeurl = getCubeUrl(context) + "api/v1/payments";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("gameUserId",uid);
                header.put("releaseChannel",releaseChannel);
                header.put("keyId",keyId);
                // price is stored as a JSON int, while the timestamp is a string. This typing
                // follows the header string into both the signature and the query.
                header.put("price",price);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            // There is no body on this GET, so the signature is the header string plus the key.
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringGET(context,url,null, new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response, key, iv);
                        HeLog.d(TAG + "getPaymentForCube  response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            if (code == 0) {
                                JSONObject data = resultJson.optJSONObject("data");
                                String info = data.optString("info");
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, info);
                            } else {
                                HeLog.e(TAG + "getPaymentForCube   failed ：" + code);
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "0");
                            }
                        } catch (Exception e) {
                            HeLog.e(TAG,"getPaymentForCube  failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                        }
                    }else {
                        HeLog.e(TAG+ "getPaymentForCube   response 请求失败: " + error);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                    }
                }
            });
        }
    }




    /**
     * Fire-and-forget overload that delegates with a callback which ignores the result.
     */
    public  void syncPaymentForCube(final Context context,JSONObject payment){
        syncPaymentForCube(context, payment, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode returnCode, String message) {

            }
        });
    }


    /**
     * Posts payment data to api/v1/payments. Both branches report SUCCESS: the message is the raw
     * encrypted response when the request went through, and response + "_" + error otherwise. A
     * caller can only tell the two apart from the message.
     */
    public  void syncPaymentForCube(final Context context,JSONObject payment, final HeSDKNetCallback callback){
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN,"统一账户认证服务密钥未配置");
        }else {
            String cubeurl = getCubeUrl(context) + "api/v1/payments";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            // payment must be non-null, because its toString is encrypted before sending.
            String body = AESCbcUtil.encrypt(payment.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        if(Log.isLoggable("he-games", Log.DEBUG)){
                            String result = AESCbcUtil.decrypt(response,key,iv);
                            HeLog.d(TAG+ "syncPaymentForCube response:" + result);
                        }
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, response);
                    }else {
                        HeLog.e(TAG+ "syncPaymentForCube response 请求失败: " + response +"  "+ error );
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, response + "_" + error);
                    }
                }
            });
        }
    }

    /**
     * 通过 geoips 接口查询本机 Ip 信息
     * @param context
     *
     */
    public void getIpInfoFromCube(final Context context, final HeSDKNetCallback callback){
        // Looks up IP information by GET on api/v1/geoips under service polymerization, sending
        // the device's own address from NetworkUtils.getIpAddress in the header. Success returns
        // data.info. A non-zero code returns the code as text. A parse failure returns "0_" plus
        // the exception message, and a transport failure returns "0_" plus the error.
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);

        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN,"统一账户认证服务密钥未配置");
        }
        else {
            String cubeurl = getCubeUrl(context) + "api/v1/geoips";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","polymerization");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
                // isBlockLan is sent as the string "true", not as a JSON boolean. Like every
                // header field, it is covered by the signature.
                header.put("isBlockLan","true");
                header.put("ip", NetworkUtils.getIpAddress(context));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringGET(context,url,null,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response, key, iv);
                        HeLog.d(TAG + "getIpInfoFromCube  response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            if(code == 0){
                                JSONObject data = resultJson.optJSONObject("data");
                                String info = data.optString("info");
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, info);
                            }
                            else {
                                HeLog.e(TAG +"getIpInfoFromCube   failed ：" + code);
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED,""+code);
                            }
                        }
                        catch (Exception e){
                            HeLog.e(TAG,"getIpInfoFromCube  failed",e);
                            // Including the exception message lets callers see why parsing failed.
                            // A missing data object, for example, gives "0_" followed by the
                            // NullPointerException message.
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0_"+ e.getMessage());
                        }
                    }
                    else {
                        HeLog.e(TAG +"getIpInfoFromCube   response 请求失败: "+ error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0_"+ error);
                    }
                }

            });
        }
    }

    /**
     * abtest 激活接口
     * @param context
     * @param extend
     */
    public void getABTestInfo(final Context context, JSONObject extend,final HeSDKNetCallback callback){
        // Activates A/B testing by POST to api/v1/activate on the gateway chosen by getAbTestUrl,
        // not the real-name gateway. The caller's extend object is changed in place: appId is
        // added before encryption, so the key is still present afterwards. extend must be
        // non-null.
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN,"统一账户认证服务密钥未配置");
        }
        else {
            String cubeurl = getAbTestUrl(context) + "api/v1/activate";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","ab-testing");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
                // appId is written into the body as well as the header. It is inside the same try,
                // so it runs only when the header puts succeed.
                extend.put("appId", appId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String body = AESCbcUtil.encrypt(extend.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response, key, iv);
                        HeLog.d(TAG + "getABTestInfo  response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            if(code == 0){
                                JSONObject data = resultJson.optJSONObject("data");
                                // getString throws when info is missing, unlike optString
                                // elsewhere. The catch reports that case as FAILED "0".
                                String info = data.getString("info");
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, info);
                            }
                            else {
                                HeLog.e(TAG +"getABTestInfo   failed ：" + code);
                                // The error text combines code and server message; code 5 with
                                // message bad gives "code: 5_message: bad".
                                String errorMessage = "code: "+code+"_message: " + resultJson.optString("message");
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED,errorMessage);
                            }
                        }
                        catch (Exception e){
                            HeLog.e(TAG,"getABTestInfo  failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                        }
                    }
                    else {
                        HeLog.e(TAG +"getABTestInfo   response 请求失败: "+ error );
                        // A transport failure appends the error after "0_", while a parse failure
                        // returns a bare "0".
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0_"+error);
                    }
                }

            });
        }
    }

    /**
     * abtest 操作接口
     * @param context
     * @param op
     */
    public void lockABTest(final Context context, JSONObject op,final HeSDKNetCallback callback){
        // Sends an A/B operation by POST to api/v1/operation, and op gains appId in place, as in
        // getABTestInfo. Success carries no data, only the message "0". A non-zero code returns
        // the "code: ..._message: ..." text, and other failures return "0".
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN,"统一账户认证服务密钥未配置");
        }
        else {
            String cubeurl = getAbTestUrl(context) + "api/v1/operation";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","ab-testing");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
                // Mutates the caller's op, so a reused op object already carries appId on later
                // calls.
                op.put("appId", appId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String body = AESCbcUtil.encrypt(op.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response, key, iv);
                        HeLog.d(TAG + "lockABTest  response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            if(code == 0){
                                // The data field is not read; code 0 alone means success.
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, "0");
                            }
                            else {
                                HeLog.e(TAG +"lockABTest   failed ：" + code);
                                String errorMessage = "code: "+code+"_message: " + resultJson.optString("message");
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED,errorMessage);
                            }
                        }
                        catch (Exception e){
                            HeLog.e(TAG,"lockABTest  failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                        }
                    }
                    else {
                        HeLog.e(TAG +"lockABTest   response 请求失败: "+ error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                    }
                }

            });
        }
    }

    /**
     * abtest 批量激活接口
     * @param context
     * @param extend
     */
    public void getAbBatchTestInfo(final Context context, JSONObject extend,final HeSDKNetCallback callback){
        // Batch form of getABTestInfo against api/v1/batchActivate. It uses the same in-place
        // appId insertion, the same getString read of info and the same error formats. A transport
        // failure appends the error after "0_".
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN,"统一账户认证服务密钥未配置");
        }
        else {
            String cubeurl = getAbTestUrl(context) + "api/v1/batchActivate";
            long timestamp = System.currentTimeMillis();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","ab-testing");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
                // extend is mutated here as well, so callers that reuse it will see appId.
                extend.put("appId", appId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            String body = AESCbcUtil.encrypt(extend.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response, key, iv);
                        HeLog.d(TAG + "getAbBatchTestInfo  response:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            if(code == 0){
                                JSONObject data = resultJson.optJSONObject("data");
                                String info = data.getString("info");
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, info);
                            }
                            else {
                                HeLog.e(TAG +"getAbBatchTestInfo   failed ：" + code);
                                String errorMessage = "code: "+code + "_message: " + resultJson.optString("message");
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED,errorMessage);
                            }
                        }
                        catch (Exception e){
                            HeLog.e(TAG,"getAbBatchTestInfo  failed",e);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0");
                        }
                    }
                    else {
                        HeLog.e(TAG +"getAbBatchTestInfo   response 请求失败: "+ error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,"0_" + error);
                    }
                }

            });
        }
    }

    /**
     * 分享标准版实名认证信息
     * @param context
     * @param gameUserId
     */
    public void share2Cube(final Context context,final String gameUserId) {
        // Fire-and-forget overload that delegates with a callback which ignores the result.
        share2Cube(context, gameUserId, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode returnCode, String message) {

            }
        });
    }


    /**
     * 分享标准版实名认证信息
     * @param context
     * @param gameUserId
     * @param callback
     */
    public void share2Cube(Context context,String gameUserId,final HeSDKNetCallback callback) {
        // Shares a user's real-name record by posting gameUserId with agreeToShare set to true to
        // api/v1/share_realnames. The body is built here, so callers pass only the user ID. On
        // success the callback receives the raw encrypted response. On failure it receives
        // response + "_" + error.
        final String key = getCubeSercetKey(context);
        String appId = getCubeAppID(context);
        String keyId = getCubeKeyID(context);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(keyId) ){
            HeLog.e(TAG+"统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN,"统一账户认证服务密钥未配置");
        }
        else {
            String cubeurl = getCubeUrl(context) + "api/v1/share_realnames";
            long timestamp = System.currentTimeMillis();
            // The body is created outside the try so it exists for encryption even if a header put
            // throws.
            JSONObject body = new JSONObject();
            JSONObject header = null;
            try {
                header = new JSONObject();
                header.put("appId",appId);
                header.put("timestamp",timestamp+"");
                header.put("service","anti-addiction");
                header.put("encryption","aes-128-cbc");
                header.put("keyId",keyId);
                body.put("gameUserId",gameUserId);
                // agreeToShare is always true; this method does not send a refusal.
                body.put("agreeToShare",true);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final byte[] iv = MD5EncodeUtil.MD5Encode2Byte(timestamp +key);
            // body_sign holds the encrypted body. The same string is signed and then sent as the
            // POST body.
            String body_sign = AESCbcUtil.encrypt(body.toString(),key,iv);
            String header_sign = StringUtils.getSha256Hash(JsonUtils.stringJson(header)+body_sign+key);
            String url = cubeurl+"?"+JsonUtils.stringJson(header)+"&sign="+header_sign.toLowerCase();
            HttpRequest.StringPOST(context,url,body_sign,new ResponseListener() {
                @Override
                public void onResponse(String response, Exception error) {
                    // The reply is decrypted only for a log line under the addForCube prefix. The
                    // callback gets the ciphertext.
                    if(!TextUtils.isEmpty(response) && null == error){
                        String result = AESCbcUtil.decrypt(response,key,iv);
                        HeLog.d(TAG+ "addForCube realnames response:" + result);
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, response);
                    }else {
                        HeLog.e(TAG+ "addForCube realnames  response 请求失败: " + error );
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED,response + "_" + error);
                    }
                }
            });
        }
    }

}
