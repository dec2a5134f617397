/*
 * Sends account requests to a remote user-center service and turns each reply into one
 * HeSDKNetCallback.onResult call. Most methods follow one path: the caller's Parameter is
 * serialized to JSON and encrypted with AESCbcUtil, using key material from TinkUtil.decrypt
 * applied to the iv and secret bytes. The ciphertext is posted as a single "data" form field to
 * loginHost plus an endpoint path, with a header set built once by getHeSDKHeader. The reply's
 * "code" field picks success or failure, and on success many methods decrypt "ret" with the same
 * key pair. The single shared instance holds loginHost and the cached headers, so setAccountHost
 * must run before any request method.
 */
package com.misarel.hei.net.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.android.utils.UDIDUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.misarel.hei.android.volley.utils.VolleyCallBack;
import com.misarel.hei.android.volley.utils.VolleyRequest;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

/**
 * A process-wide singleton: every caller shares one loginHost and one cached header Parameter, so
 * a host change made by one caller affects every request issued after it.
 */
public class HeSDKUserCenterHelper {
    private static final String TAG = "[HeSDKUserCenterHelper] ";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static HeSDKUserCenterHelper mInstance;
    /**
     * The base URL that every endpoint path is appended to, with nothing inserted between them. It
     * starts as an empty string, so a request made before setAccountHost would use a bare relative
     * path such as "api/safeLogin".
     */
    private String loginHost = "";
    /**
     * Header set shared by every request. It stays null until getHeSDKHeader first runs and is
     * never rebuilt after that.
     */
    private Parameter parameter = null;

    private HeSDKUserCenterHelper() {

    }

    /**
     * Returns the shared instance and creates it on the first call; there is no other way to
     * obtain one because the constructor is private.
     */
    public static HeSDKUserCenterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKUserCenterHelper();
        }
        return mInstance;
    }

    public String getLoginHost() {
        return loginHost;
    }

    /**
     * Sets the prefix read by getLoginHost for every URL. It is joined directly to paths such as
     * "api/register", so it should end with "/": a host "h/" yields "h/api/register", while "h"
     * yields "hapi/register". loginByVolley is the only request method that ignores it.
     */
    public void setAccountHost(String host) {
        this.loginHost = host;
    }

    /**
     * Builds the five sdk-* headers from the Android ID, three values read from the basic config
     * in assets, and the app version name. The result is cached and returned on later calls, so
     * the Context passed later is used only if the cache is still empty.
     */
    private Parameter getHeSDKHeader(Context context) {
        // Only the first call pays for the config and device lookups. If a config value changes
        // later in the process, requests keep sending the values read the first time.
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
        }
        return parameter;
    }

    /**
     * Posts an encrypted login request and reports exactly one result through httpCallback.
     * SUCCESS carries the decrypted "ret" text. Transport errors, empty bodies, non-zero codes and
     * parse or decrypt exceptions all report GAME_SERVER_FAILURE with the raw response, which may
     * be null. The result arrives asynchronously through ResponseListener, not before this method
     * returns.
     */
    public void loginUserCenter(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/safeLogin";

        // The JSON text of params is encrypted before sending. The key material comes from
        // decrypting iv and secret, and the same pair must be used again on the reply, which is
        // why both arrays are captured as final for the listener.
        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        // The server receives only one form field named "data", holding the ciphertext; the
        // original parameter names never appear in the body.
        data.add("data", content);

        // Headers come from the shared cache. The body is the one-field data Parameter, not
        // params.
        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                // TextUtils.isEmpty treats null and "" alike, so a missing body with no exception
                // also takes the failure branch below.
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "loginUserCenter response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // optInt returns 0 when "code" is absent or not numeric, so a JSON body
                        // with no code field follows the success branch.
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // Decrypts with the same iv and secret used for the request. An
                            // exception from TinkUtil or AESCbcUtil here is caught below and
                            // reported as a failure, not a success.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "loginUserCenter response 请求失败: " + response);
                            // On a non-zero code the whole raw JSON text is passed on, so the
                            // caller can read the server's code and message itself.
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "loginUserCenter failed " + response, e);
                        // Covers a body that is not valid JSON as well as a decrypt failure;
                        // either way the caller gets the raw body.
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }

                } else {
                    HeLog.e(TAG, "loginUserCenter response 请求失败: " + response, error);
                    // response may be null here when error is set, so callers must handle a null
                    // payload with GAME_SERVER_FAILURE.
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Same request and reply handling as loginUserCenter but for the passport authorize endpoint.
     * SUCCESS carries the decrypted "ret", and every failure path reports GAME_SERVER_FAILURE with
     * the raw response.
     */
    public void authorize(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/passport/authorize";

        // Encrypted the same way as login, so the server side must share the key material derived
        // from iv and secret.
        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "authorize response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // The decrypted text is passed on as is; parsing it is left to the
                            // callback.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "authorize response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "authorize failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }

                } else {
                    HeLog.e(TAG, "authorize response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Asks the service to send a verification code. The request is encrypted, but on success "ret"
     * is passed on without decryption. Failures report FAILED with a user-facing message, not the
     * raw body, so callers can show it directly.
     */
    public void getVerifyCode(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        // The same endpoint as getVerifyCodeByJson; the two differ only in what they report on
        // failure.
        String url = getLoginHost() + "api/safeCode";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);


        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // Unlike the login-style methods, "ret" is not run through
                            // AESCbcUtil.decrypt before it is passed on.
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                        } else {
                            HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);

                            // The default covers any non-zero code not matched below; for example
                            // code 5 falls through every test and keeps this message.
                            String errorMessage = "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员"; //默认状态
                            // Codes 8, 17, 22, 10 and 21 each replace the default with their own
                            // fixed text; 17 and 22 share one message.
                            if (code == 8) {
                                errorMessage = "请检查手机号码格式,该号码无法发送短信验证码";
                            } else if (code == 17 || code == 22) {
                                errorMessage = "您的手机号码暂时无法发送短信验证码,请联系游戏运营人员";
                            } else if (code == 10) {
                                errorMessage = "您的手机号码今日已超过发送上限,请明日重试或联系游戏运营人员";
                            } else if (code == 21) {
                                errorMessage = "游戏运营商参数配置异常,请联系游戏运营人员检查短信参数配置";
                            }
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, errorMessage);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "loginUserCenter failed " + response, e);
                        // Parse failures and transport failures both fall back to the same default
                        // message, so the caller cannot tell them apart from an unmatched server
                        // code.
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                    }
                } else {
                    HeLog.e(TAG, "getVerifyCode response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                }
            }
        });
    }

    /**
     * Same request as getVerifyCode, but every failure reports FAILED with the raw response, which
     * may be null, so the caller can inspect the server's JSON itself.
     */
    public void getVerifyCodeByJson(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/safeCode";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);


        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // On success "ret" is passed on undecrypted, the same as in
                            // getVerifyCode.
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                        } else {
                            HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                            // Passes the whole server reply, so the caller must parse "code"
                            // itself to produce a message.
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "loginUserCenter failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } else {
                    HeLog.e(TAG, "getVerifyCode response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * Posts params as plain form fields with no encryption and no iv or secret. On success it
     * reports the "age" integer from the "ret" object as a decimal string.
     */
    public void getRealName(Context context, Parameter params, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/realName";
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            // optJSONObject returns null when "ret" is missing or not an object;
                            // getInt on null then throws, and the catch below reports FAILED with
                            // the raw body.
                            JSONObject retJson = object.optJSONObject("ret");
                            // getInt throws when "age" is absent or not numeric, which is caught
                            // below. A value 18 reaches the callback as the string "18".
                            int age = retJson.getInt("age");
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, age + "");
                        } else {
                            HeLog.e(TAG + "getRealName response 请求失败: " + response);
                            // optString returns "" when "message" is absent, so the caller may get
                            // FAILED with an empty string.
                            String message = object.optString("message");
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "getRealName failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } else {
                    HeLog.e(TAG, "getRealName response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * Posts params unencrypted and ignores the reply: the listener is empty, so neither errors nor
     * the response reach the caller.
     */
    public void updateGameDate(Context context, Parameter params) {
        String url = getLoginHost() + "api/userActionCollect";
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {

            }
        });
    }

    /**
     * Encrypted bind request. SUCCESS carries the decrypted "ret"; a non-zero code reports the
     * server's "message" field instead of the raw body, while parse and transport failures still
     * pass the raw response.
     */
    public void bindUserCenter(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/safeBind";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "bindUserCenter response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            // Read before logging so the failure result carries only the message
                            // text; it is "" if the field is missing.
                            String message = object.optString("message");
                            HeLog.e(TAG + "bindUserCenter response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, message);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "bindUserCenter failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }
                } else {
                    HeLog.e(TAG, "bindUserCenter response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }


    /**
     * Unencrypted request whose success payload is the plain "ret" string. A non-zero code reports
     * the server "message", and other failures report the raw response, all as FAILED.
     */
    public void getChannelInfo(Context context, Parameter params, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/getInfo";
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // optString turns an object or array "ret" into its JSON text, so the
                            // caller may receive serialized JSON here.
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                        } else {
                            HeLog.e(TAG + "getInfo response 请求失败: " + response);
                            String message = object.optString("message");
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "getInfo failed： " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } else {
                    HeLog.e(TAG, "getInfo response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * Encrypted request whose reply handling matches getVerifyCode: plain "ret" on success, and a
     * fixed or code-mapped message on every failure.
     */
    public void sendCodeByCid(Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/sendCodeByCid";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);


        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                        } else {
                            HeLog.e(TAG + "sendCodeByCid response 请求失败: " + response);

                            // Uses the same default text and code-to-message mapping as
                            // getVerifyCode; changing one without the other makes the two flows
                            // report different texts for the same code.
                            String errorMessage = "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员"; //默认状态
                            if (code == 8) {
                                errorMessage = "请检查手机号码格式,该号码无法发送短信验证码";
                            } else if (code == 17 || code == 22) {
                                errorMessage = "您的手机号码暂时无法发送短信验证码,请联系游戏运营人员";
                            } else if (code == 10) {
                                errorMessage = "您的手机号码今日已超过发送上限,请明日重试或联系游戏运营人员";
                            } else if (code == 21) {
                                errorMessage = "游戏运营商参数配置异常,请联系游戏运营人员检查短信参数配置";
                            }
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, errorMessage);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "sendCodeByCid failed " + response, e);
                        // Exceptions and transport errors both report the default message rather
                        // than the raw body.
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                    }
                } else {
                    HeLog.e(TAG, "sendCodeByCid response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                }
            }
        });
    }

    /**
     * Encrypted validation of a code. SUCCESS carries the decrypted "ret"; all failures report
     * GAME_SERVER_FAILURE with the raw response, the same as loginUserCenter.
     */
    public void validCodeByCid(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/validCodeByCid";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "validCodeByCid response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // Decrypted with the same iv and secret used for the request, so
                            // the caller must pass the same pair for the reply to read correctly.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "validCodeByCid response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "validCodeByCid failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }

                } else {
                    HeLog.e(TAG, "validCodeByCid response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Encrypted request for an email code. Success passes "ret" undecrypted, and every failure
     * passes the raw response with FAILED.
     */
    public void getCodeByEmail(Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/mailCode";
        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // Not decrypted, matching the other code-sending methods.
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                        } else {
                            HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "loginUserCenter failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }

                } else {
                    HeLog.e(TAG, "getVerifyCode response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * Encrypted registration. SUCCESS carries the decrypted "ret"; unlike login, failures report
     * FAILED rather than GAME_SERVER_FAILURE, with the raw response.
     */
    public void regist(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/register";
        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // A decrypt exception here is caught and reported as FAILED with the
                            // raw body.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "loginUserCenter failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }

                } else {
                    HeLog.e(TAG, "getVerifyCode response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * Encrypted existence check. SUCCESS carries the decrypted "ret" for the caller to interpret;
     * failures report FAILED with the raw response.
     */
    public void accountIsExist(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/accountIsExist";
        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // The answer is inside the decrypted text; a success result alone only
                            // means the server returned code 0.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "accountIsExist response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "accountIsExist failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }

                } else {
                    HeLog.e(TAG, "accountIsExist response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * Uses Volley instead of HttpRequest. The URL and headers come entirely from the caller, so
     * loginHost and the cached sdk-* headers are not applied, and params are sent unencrypted. The
     * reply is read as a compressed body holding a "ret" object with "products" and "version".
     */
    public void loginByVolley(final Context activity, String url, Parameter header, Parameter params, final HeSDKNetCallback httpCallback) {
        // "loginByVolley" is passed to VolleyRequest.POST alongside the caller's own header and
        // params.
        VolleyRequest.POST(activity, url, "loginByVolley", header, params, new VolleyCallBack() {
            @Override
            public void onResponse(String response, NetworkResponse networkResponse) {
                try {
                    HeLog.e(TAG + "config/client volley getPaymentConfig success ");
                    // Works on the raw bytes in networkResponse.data, not on the response string.
                    // If they cannot be uncompressed as UTF-8 text, the exception path reports
                    // FAILED with the string response.
                    String result = CommonUtils.uncompressToString(networkResponse.data, "UTF-8");
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 0) {
                        // A null "ret" makes the next line throw, which the catch below reports as
                        // FAILED.
                        JSONObject retJson = object.optJSONObject("ret");
                        Object ret = retJson.opt("products");
                        String newVersion = retJson.optString("version");
                        // The version is stored before "products" is checked, so a reply with
                        // empty products still updates he_payconfig_version in shared preferences.
                        HeSharedPreferences.put(activity, "he_payconfig_version", newVersion);
                        // Success requires a non-null, non-empty "products"; an empty string or
                        // missing field reports FAILED with a fixed message instead.
                        if (ret != null && !TextUtils.isEmpty(ret.toString())) {
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret.toString());
                        } else {
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, "无新版本,以本地为准");
                        }
                    } else {
                        // Logs only the numeric code and passes the server "message" to the
                        // caller, which is "" if the field is missing.
                        HeLog.e(TAG + "config/client volley getPaymentConfig success，code not 0： " + code);
                        String message = object.optString("message");
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, "config/client volley success, but exception happend： " + response, e);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                HeLog.e(TAG, "config/client volley getPaymentConfig  请求失败 ", error);
                httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getPaymentConfig failed");
            }
        });
    }


    /**
     * Encrypted request whose success carries no data: the callback gets SUCCESS with an empty
     * string and "ret" is never read. Failures report FAILED with the raw response.
     */
    public void passportForAccount(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/passport/relations";
        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            // Callers must not expect a payload here; code 0 alone signals
                            // success.
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, "");
                        } else {
                            HeLog.d(TAG + "passportForAccount response:" + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "passportForAccount failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }

                } else {
                    HeLog.e(TAG, "passportForAccount response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * Encrypted request. SUCCESS carries the decrypted "ret"; a non-zero code reports the server
     * "message" with GAME_SERVER_FAILURE, the same pattern as bindUserCenter.
     */
    public void generateQrLoginInfo(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/generateQrLoginInfo";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "generateQrLoginInfo response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // The decrypted text is the only success payload; the caller parses
                            // it.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            String message = object.optString("message");
                            HeLog.e(TAG + "generateQrLoginInfo response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, message);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "generateQrLoginInfo failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }
                } else {
                    HeLog.e(TAG, "generateQrLoginInfo response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Encrypted request. On code 0 the callback receives the server "message" text, not "ret";
     * failures report GAME_SERVER_FAILURE with the raw response.
     */
    public void resetPasswd(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/resetPasswd";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "resetPasswd response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        // Read before the branch because the success path uses it; it is "" when
                        // the field is missing, so SUCCESS may carry an empty string.
                        String message = object.optString("message");
                        if (code == 0) {
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, message);
                        } else {
                            HeLog.e(TAG + "resetPasswd response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "resetPasswd failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }
                } else {
                    HeLog.e(TAG, "resetPasswd response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });

    }

    /**
     * Same handling as loginUserCenter against the historical login endpoint, and its log lines
     * reuse the loginUserCenter wording, so log output alone does not tell the two apart.
     */
    public void historySafeLogin(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/historicalSafeLogin";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "loginUserCenter response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // Decrypted with the same iv and secret as the request, the same as
                            // the other login paths.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "loginUserCenter response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "loginUserCenter failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }

                } else {
                    HeLog.e(TAG, "loginUserCenter response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });

    }

    /**
     * Encrypted request. SUCCESS carries the decrypted "ret"; every failure reports
     * GAME_SERVER_FAILURE with the raw response, which may be null on transport errors.
     */
    public void validate(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/safeValidate";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);
        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "validate response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // A decrypt failure lands in the catch and is reported as a failure
                            // with the undecrypted body.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "validate response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "validate failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }

                } else {
                    HeLog.e(TAG, "validate response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Same request and reply pattern as loginUserCenter for the current-token endpoint. It also
     * logs the encrypted request body before sending.
     */
    public void fetchCurrentToken(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {
        String url = getLoginHost() + "api/fetchCurrentToken";
        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);
        HeLog.d(TAG + "fetchCurrentToken request data: \n" + content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "fetchCurrentToken response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // The decrypted "ret" is passed on as is, matching the other
                            // login-style methods.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "fetchCurrentToken response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "fetchCurrentToken failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }

                } else {
                    HeLog.e(TAG, "loginUsfetchCurrentTokenerCenter response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Encrypted account check. SUCCESS carries the decrypted "ret"; failures report
     * GAME_SERVER_FAILURE with the raw response, matching loginUserCenter.
     */
    public void checkAccount(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/risk/checkAccount";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "checkAccount response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // The outcome of the check is inside the decrypted text; code 0 means
                            // only that the request succeeded.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "checkAccount response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "checkAccount failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }

                } else {
                    HeLog.e(TAG, "checkAccount response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Encrypted device-binding request. Reply handling matches checkAccount: the decrypted "ret"
     * on success, and GAME_SERVER_FAILURE with the raw response otherwise.
     */
    public void bindDevice(final Context context, Parameter params, final byte[] iv, final byte[] secret, final HeSDKNetCallback httpCallback) {

        String url = getLoginHost() + "api/risk/bindDevice";

        String content = AESCbcUtil.encrypt(params.toParameterJson().toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        Parameter data = new Parameter();
        data.add("data", content);

        HttpRequest.POST(context, url, getHeSDKHeader(context), data, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if (error == null && !TextUtils.isEmpty(response)) {
                    HeLog.d(TAG + "bindDevice response : " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 0) {
                            String ret = object.optString("ret");
                            // Uses the same key pair as the request, so iv and secret must not
                            // be changed between sending and the reply.
                            String result = AESCbcUtil.decrypt(ret, TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        } else {
                            HeLog.e(TAG + "bindDevice response 请求失败: " + response);
                            httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "bindDevice failed " + response, e);
                        httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }
                } else {
                    HeLog.e(TAG, "bindDevice response 请求失败: " + response, error);
                    httpCallback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });

    }
}
