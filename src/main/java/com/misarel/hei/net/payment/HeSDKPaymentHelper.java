/*
 * Wraps the payment server's HTTP endpoints behind one lazily created shared instance. Each
 * request method appends a fixed path to the stored host, posts the caller's parameters with a
 * header set, and turns the JSON reply into a callback result: `code` 0 is success with data under
 * `ret`, and any other code fails with `message`. The SDK header Parameter is built on first use
 * and reused by every later request that asks for it. The product config fetch retries through
 * Volley when the first request fails at the transport level. The encrypted order creation path
 * encrypts the body with the nonce and key, decrypts the reply with them, and retries once after
 * five seconds on a transport or parse failure.
 */
package com.misarel.hei.net.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

/**
 * 支付基本的功能
 * cancelOrders 取消订单
 * queryMissOrders 查询漏单
 * netValidateOrder 游戏服务器验证支付
 * netCreateOrder 支付前向支付服务器提交该订单的商品、商品单价以及所需支付的金额等
 * getPaymentConfig 获取商品配置
 * getInfoEspriseTime
 * queryOrderState
 */
public class HeSDKPaymentHelper {
    /**
     * Prefix put in front of every log message and some failure strings passed to callbacks, so
     * callers may see it in onFailed text.
     */
    private final static String TAG = "[HeSDKPaymentHelper] ";

    /**
     * Created by getInstance on first call and then shared, so the host and the cached header live
     * for the process.
     */
    public static HeSDKPaymentHelper mInstance;
    /**
     * Every endpoint URL is this value joined directly to a path such as apiv3/payment/cancel,
     * with no separator added. The host therefore has to end with a slash, and while it is empty
     * the URL is only the bare path.
     */
    private String payHost = "";
    /**
     * Cache filled by getHeSDKHeader on first use. It is never rebuilt, so values read then stay
     * in effect for later requests.
     */
    private Parameter parameter = null;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private HeSDKPaymentHelper() {
    }

    /**
     * The first call creates the instance and later calls return that same object. Setting the
     * host on it therefore affects all later requests.
     */
    public static HeSDKPaymentHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKPaymentHelper();
        }// end if
        return mInstance;
    }

    public String getPaymentHost() {
        return payHost;
    }//end getPaymentHost

    /**
     * Only requests started after this call use the new host, because each method reads it while
     * building its URL.
     */
    public void setPaymentHost(String payHost) {
        this.payHost = payHost;
    }//end setPaymentHost

    /**
     * On the first call, fills the header with the Android ID, the appId, channel and platform
     * values read from the assets config, and the app version name. Later calls return the cached
     * object whatever context is passed, so the values come from the first context used.
     */
    private Parameter getHeSDKHeader(Context context) {
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
        }//end if
        return parameter;
    }//end getHeSDKHeader


    /**
     * 批量取消订单
     *  apiv3/payment/cancel
     *
     * @param context
     * @param parameter
     */
    public void cancelOrders(final Context context, Parameter parameter, final HeSDKNetCallback callback) {
        // Batch cancel. The caller's parameters are sent unchanged as the body.
        String url = getPaymentHost() + "apiv3/payment/cancel";
        HttpRequest.POST(context, url, getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String json, Exception error) {
                HeLog.d(TAG + " cancelOrder : " + json + " error: " + error);
                // Starts as FAILED and becomes SUCCESS whenever no exception came back. The body
                // is not parsed, so a reply with a non-zero code still reports SUCCESS, with the
                // raw text as data.
                HeSDKNetCallback.ResultCode resultCode = HeSDKNetCallback.ResultCode.FAILED;
                if (error == null) {
                    resultCode = HeSDKNetCallback.ResultCode.SUCCESS;
                }//end if
                // This null check is what lets the two-argument overload pass no callback.
                if (callback != null) {
                    callback.onResult(resultCode, json);
                }//end if
            }//end onResponse
        });
    }//end cancelOrders

    /**
     * 取消订单,不需要返回值
     *
     * @param context
     * @param parameter
     */
    public void cancelOrders(final Context context, Parameter parameter) {
        // Fire-and-forget form. The reply is logged by the listener and then dropped.
        cancelOrders(context, parameter, null);
    }//end cancelOrders

    /**
     * 上报支付失败的订单
     *  apiv3/payment/failed
     *
     * @param context
     * @param parameter
     */
    public void failedOrders(final Context context, Parameter parameter, final HeSDKNetCallback callback) {
        // Reports failed payments, using the same SUCCESS/FAILED mapping as cancelOrders, where
        // only the presence of an exception decides the result.
        String url = getPaymentHost() + "apiv3/payment/failed";
        HttpRequest.POST(context, url, getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String json, Exception error) {
                HeLog.d(TAG + " failedOrder : " + json + " error: " + error);
                HeSDKNetCallback.ResultCode resultCode = HeSDKNetCallback.ResultCode.FAILED;
                if (error == null) {
                    resultCode = HeSDKNetCallback.ResultCode.SUCCESS;
                }//end if
                // There is no null check here, unlike cancelOrders, so callers of this method have
                // to supply a callback.
                callback.onResult(resultCode, json);
            }//end onResponse
        });
    }//end failedOrders


    /**
     * 所有支付center连接，在成功回调的时候 需要判断json 的code 是否为0
     *      成功：code 为0, 结果在 ret
     *      失败：code 不为0, 原因在 message
     *
     * 查询漏单
     *     POST /apiv3/service/order/check
     *
     * @param context
     * @param parameter
     * @param callback
     */
    public void queryMissOrders(final Context context, Parameter parameter, final HeSDKNetCallback callback) {
        // Missed order check. It posts to the same endpoint as queryOrderStateNet but hands back
        // the whole result list instead of a single state.
        String url = getPaymentHost() + "apiv3/service/order/check";
        HttpRequest.POST(context, url, getHeSDKHeader(context), parameter,  new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                // Needs both no exception and a non-empty body. Otherwise the callback gets FAILED
                // with the raw response, which may be null or empty.
                if ((null == error) && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt returns 0 when `code` is missing or not numeric, so a reply
                        // without a code takes the success branch.
                        int code = json.optInt("code");
                        if (code == 0) {
                            // If `ret` is absent, optJSONObject returns null and the next line
                            // throws. The catch below then reports FAILED with the raw response.
                            JSONObject retObject = json.optJSONObject("ret");
                            // checkOrderResults is passed on as its JSON text. optString turns an
                            // array into its string form, and a missing key becomes an empty
                            // string.
                            String result = retObject.optString("checkOrderResults");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, result);
                        }  else {
                            HeLog.e(TAG+"order/check response 请求失败: " + response);
                            String message = json.optString("message");
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }//end if
                    } catch (Exception exception) {
                        HeLog.e(TAG, "order/check failed " + response, exception);
                        // A reply that is not JSON fails with the raw body, not with a message
                        // field.
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }//end if
                } else {
                    HeLog.e(TAG, "order/check response 请求失败: " + response, error);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }//end if
            }//end onResponse method
        });
    }//end queryMissOrders

    /**
     * 游戏服务器验证支付
     * @param context
     * @param parameter
     * @param callback
     */
    public void netValidateOrder(final Context context, Parameter parameter, final HeSDKNetCallback callback) {
        // Sends the payment for server-side validation.
        String url = getPaymentHost() + "apiv3/payment/pay";
        HttpRequest.POST(context, url, getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception error) {
                if ((null == error) && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        // Read before the branch because both the RETRY and FAILED results carry
                        // the server's message.
                        String message = json.optString("message");
                        //成功
                        if (code == 0) {
                            String retStr = json.optString("ret");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retStr);
                        } else if (code == 38) {
                            callback.onResult(HeSDKNetCallback.ResultCode.RETRY, message);
                        } else {
                            HeLog.e(TAG+"payment/pay response 请求失败: " + response);
                            //失败
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }//end if
                    } catch (Exception exception) {
                        //游戏服务器返回异常
                        HeLog.e(TAG, "payment/pay  response Exception " + response, exception);
                        // An unparseable reply gives GAME_SERVER_FAILURE rather than FAILED. This
                        // keeps it apart from a well-formed reply that carries a non-zero code.
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }//end try
                } else {
                    //游戏服务器交互失败
                    HeLog.e(TAG, "payment/pay response 请求失败: " + response, error);
                    // A transport error or an empty body also gives GAME_SERVER_FAILURE, with the
                    // raw response, which may be null.
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }//end if
            }//end onResponse
        });
    }//end netValidateOrder

    /**
     * 创建订单
     * @param parameter
     * @param callback
     */
    public void netCreateOrder(final Context context, Parameter parameter, final HeSDKCreatOrderCallback callback) {
        // Plain order creation on the init endpoint with the cached SDK header and an unencrypted
        // body.
        String url = getPaymentHost() + "apiv3/payment/init";
        //解析创建的订单
        HttpRequest.POST(context, url, getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String json, Exception error) {
                if ((null == error) && !TextUtils.isEmpty(json)) {
                    try {
                        JSONObject response = new JSONObject(json);
                        int code = response.optInt("code");
                        if (code == 0) {
                            // optString gives the JSON text of `ret` even when it is an object.
                            // Re-parsing it below yields the fields while the same text goes to
                            // onSuccess.
                            String ret = response.optString("ret");
                            JSONObject retObject = new JSONObject(ret);
                            String orderId = retObject.optString("orderId");
                            // A success code without an orderId is still reported as a failure,
                            // using the top-level message.
                            if (!TextUtils.isEmpty(orderId)) {
                                callback.onSuccess(orderId, ret);
                            } else {
                                HeLog.e(TAG+"payment/init response 请求失败: " + json);
                                String message = response.optString("message");
                                callback.onFailed(message);
                            }//end if
                        } else {
                            //创建订单失败
                            String message = response.optString("message");
                            callback.onFailed(message);
                        }
                    } catch (Exception exception) {
                        HeLog.e(TAG, "payment/init failed "  + json, exception);
                        // A parse failure reports the TAG and the raw body instead of a server
                        // message.
                        callback.onFailed(TAG +"netCreateOrder 解析异常: " + json);
                    }
                } else {
                    HeLog.e(TAG, "payment/init response 请求失败: " + json, error);
                    // The raw body goes to onFailed and may be null when the request failed.
                    callback.onFailed(json);
                }//end if
            }
        });
    }//end netCreateOrder

    /**
     * @param context
     * @param header_paramter
     * @param parameter
     * @param callback
     */
    public void netCreateOrder(final Context context, Parameter header_paramter, Parameter parameter, final HeSDKCreatOrderCallback callback) {
        // Same as the overload above, except that the caller supplies the header instead of the
        // cached SDK header.
        String url = getPaymentHost() + "apiv3/payment/init";
        HttpRequest.POST(context, url, header_paramter, parameter, new ResponseListener() {
            @Override
            public void onResponse(String json, Exception error) {
                if ((null == error) && !TextUtils.isEmpty(json)) {
                    try {
                        JSONObject response = new JSONObject(json);
                        int code = response.optInt("code");
                        if (code == 0) {
                            String ret = response.optString("ret");
                            JSONObject retObject = new JSONObject(ret);
                            String orderId = retObject.optString("orderId");
                            if (!TextUtils.isEmpty(orderId)) {
                                callback.onSuccess(orderId, ret);
                            } else {
                                //创建订单失败
                                String message = response.optString("message");
                                // The failure is reported before it is logged. The order differs
                                // from the other overload, but the outcome is the same.
                                callback.onFailed(message);
                                HeLog.e(TAG+"payment/init response 请求失败: " + json);
                            }//end if
                        } else {
                            //创建订单失败
                            String message = response.optString("message");
                            callback.onFailed(message);
                        }
                    } catch (Exception exception) {
                        HeLog.e(TAG, "netCreateOrder failed "  + json, exception);
                        callback.onFailed(TAG+"netCreateOrder 解析异常: " + json);
                    }
                } else {
                    HeLog.e(TAG, "payment/init response 请求失败: " + json, error);
                    callback.onFailed(json);
                }//end if
            }
        });
    }//end netCreateOrder


    /**
     * POST /apiv3/service/config/client
     *  获取商品(如果是拉到了新商品取新商品当做支付展示列表，
     *  如果没有拉到，取本地默认的包里面的json文件作为基础文件)
     *
     * @param activity
     * @param parameter
     * @param callback
     */
    public void getPaymentConfig(final Context activity, final Parameter parameter, final HeSDKNetCallback callback) {
        // Final because the Volley fallback inside the listener reuses this URL.
        final String url = getPaymentHost() + "apiv3/service/config/client";
        // A fresh header holding only the gzip encoding request. None of the SDK header fields are
        // sent on this endpoint.
        final Parameter header = new Parameter();
        header.add("Accept-Encoding", "gzip");
        HttpRequest.POST(activity, url, header, parameter, new ResponseListener() {
            @Override
            public void onResponse(String json, Exception error) {
                if ((null == error) && !TextUtils.isEmpty(json)) {
                    try {
                        JSONObject response = new JSONObject(json);
                        int code = response.optInt("code");
                        if (code == 0) {
                            JSONObject retObject = response.optJSONObject("ret");
                            // Kept as Object so that toString below gives JSON text whether
                            // `products` is an array or an object.
                            Object objList = retObject.opt("products");
                            //更新本地存储 的模板版本号
                            String version = retObject.optString("version");
                            // The version is stored before the product check, so it is updated
                            // even when the products list comes back empty.
                            HeSharedPreferences.put(activity, "he_payconfig_version", version);
                            // Missing or empty products fail with a message saying there is no new
                            // version and the local data applies. FAILED here means use the
                            // bundled file, not a network fault.
                            if (objList == null || TextUtils.isEmpty(objList.toString())) {
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "无新版本,以本地为准");
                            } else {
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, objList.toString());
                            }//end if
                        } else {
                            // A non-zero code does not fall back to Volley. Only a transport
                            // failure or an empty body does.
                            HeLog.e(TAG + "config/client okhttp getPaymentConfig success，code not 0： " + code);
                            //获取商品配置失败
                            String message = response.optString("message");
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }//end if
                    } catch (Exception exception) {
                        //使用本地文件
                        HeLog.e(TAG, "config/client okhttp success, but exception happend：" + json, exception);
                        // A parse failure also skips the fallback and passes the raw body back as
                        // FAILED.
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, json);
                    }//end if
                } else {
                    HeLog.e(TAG, "config/client okhttp getPaymentConfig 请求失败: " + json, error);
                    //okhttp 失败后，使用 volley 在请求一次
                    getPaymentConfigByVolley(activity, url, parameter, header, callback);
                }//end if
            }
        });
    }//end getPaymentConfig



    /**
     * okhttp 失败后，使用volley 获取配置信息
     * @param activity
     * @param url
     * @param parameter
     * @param heSDKHeader
     * @param callback
     */
    public void getPaymentConfigByVolley(final Context activity, String url, Parameter parameter, Parameter heSDKHeader, final HeSDKNetCallback callback) {
        // `getPaymentConfig` is the request tag handed to VolleyRequest. Parameters and header are
        // the ones the first attempt used.
        VolleyRequest.POST(activity, url, "getPaymentConfig", parameter, heSDKHeader, new VolleyCallBack() {

            @Override
            public void onResponse(String json, NetworkResponse response) {
                try {
                    HeLog.e(TAG + "config/client volley getPaymentConfig success ");
                    // The reply is parsed from response.data after CommonUtils.uncompressToString
                    // with UTF-8. The json argument is used only in the log and the failure
                    // result.
                    String result = CommonUtils.uncompressToString(response.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // From here the handling mirrors getPaymentConfig: store the version, then
                    // treat empty products as FAILED and non-empty products as SUCCESS.
                    if (code == 0) {
                        JSONObject retObject = jsonObject.optJSONObject("ret");
                        Object objList = retObject.opt("products");
                        //更新本地存储 的模板版本号
                        String version = retObject.optString("version");
                        HeSharedPreferences.put(activity, "he_payconfig_version", version);
                        if (objList == null || TextUtils.isEmpty(objList.toString())) {
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "无新版本,以本地为准");
                        } else {
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, objList.toString());
                        }//end if
                    } else {
                        HeLog.e(TAG + "config/client volley getPaymentConfig success，code not 0： " + code);
                        //获取商品配置失败
                        String message = jsonObject.optString("message");
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                    }//end if
                } catch (Exception error) {
                    //使用本地文件
                    HeLog.e(TAG, "config/client volley success, but exception happend： " + json, error);
                    // Any exception, including a null `ret` or a decompression error, ends as
                    // FAILED with the json string.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, json);
                }//end try
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                //使用本地文件
                HeLog.e(TAG, "config/client volley getPaymentConfig  请求失败 ", error);
                // A transport error gives a fixed failure string, so the caller falls back to
                // local data with no server detail.
                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getPaymentConfig failed");
            }
        });
    }//end getPaymentConfigByVolley


    /**
     * POST /apiv3/payment/getinfo
     *     获取购买时间
     *
     * @param context
     * @param parameter
     * @param callback
     */
    public void getInfoEspriseTime(final Context context, Parameter parameter, final HeSDKNetCallback callback) {
        // Reads purchase-time info and returns the `data` field found under `ret`.
        String url = getPaymentHost() + "apiv3/payment/getinfo";
        HttpRequest.POST(context, url, getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String json, Exception error) {
                if ((null == error) && !TextUtils.isEmpty(json)) {
                    try {
                        JSONObject response = new JSONObject(json);
                        int code = response.optInt("code");
                        String message = response.optString("message");
                        //成功
                        if (code == 0) {
                            JSONObject retObject = response.optJSONObject("ret");
                            String data = retObject.optString("data");
                            // If `ret` lacks `data`, optString yields an empty string and the
                            // result is still SUCCESS.
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, data);
                        } else {
                            HeLog.e(TAG+"payment/getinfo response 请求失败: " + json);
                            //失败
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }//end if
                    } catch (Exception exception) {
                        //游戏服务器返回异常
                        HeLog.e(TAG, "payment/getinfo  response Exception " + json, exception);
                        // Parse errors, including a missing `ret`, give GAME_SERVER_FAILURE with
                        // the raw body, matching netValidateOrder.
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, json);
                    }//end try
                } else {
                    //游戏服务器交互失败
                    HeLog.e(TAG, "payment/getinfo response 请求失败: " + json, error);
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, json);
                }//end if
            }//end onResponse method
        });
    }//end getInfoEspriseTime


    /**
     *  查询订单状态
     * @param context
     * @param parameter
     * @param callback
     */
    public void queryOrderState(Context context, Parameter parameter, HeSDKNetCallback callback) {
            // Passes straight through to queryOrderStateNet with the same arguments.
            queryOrderStateNet(context, parameter, callback);
    }//end queryOrderState


    /**
     *  POST /apiv3/service/order/check
     *  查询订单状态, state 为2 时成功
     */
    public void queryOrderStateNet(Context context, Parameter parameter, HeSDKNetCallback callback) {
        // The same endpoint as queryMissOrders, but the reply is reduced to the state of one
        // order.
        String url =getPaymentHost() + "apiv3/service/order/check";
        HttpRequest.POST(context, url, getHeSDKHeader(context), parameter, new ResponseListener() {

            @Override
            public void onResponse(String json, Exception error) {
                //请求成功
                if ((null == error) && !TextUtils.isEmpty(json)) {
                    try {
                        JSONObject response = new JSONObject(json);
                        int code = response.optInt("code");
                        if (code ==0) {
                            JSONObject retObject = response.optJSONObject("ret");
                            // Only the first element of checkOrderResults is read. An empty or
                            // missing array throws and ends in the catch, which reports FAILED
                            // "-1".
                            int state = retObject.optJSONArray("checkOrderResults").getJSONObject(0).optInt("state");
                            // State 2 is the only SUCCESS, and its data is the string "2".
                            if (state == 2) {
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, 2+"");
                            } else {
                                HeLog.e(TAG+"order/check response code状态异常: " + json);
                                // Any other state fails with that state as text. A state of 1
                                // gives FAILED "1", and a missing state gives "0".
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, state+"");
                            }//end if state
                        } else {
                            HeLog.e(TAG+"order/check response code状态异常: " + json);
                            // A non-zero code has the data "-1", the same as a parse error.
                            // Callers tell these cases apart only by the ResultCode.
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, -1+"");
                        }//end if code
                    } catch (Exception exception) {
                        HeLog.e(TAG, "order/check failed：   response 请求解析异常: " + json, exception);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, -1+"");
                    }//end try
                } else {
                    HeLog.e(TAG, "order/check failed： net error", error);
                    // A transport failure also carries "-1" but uses GAME_SERVER_FAILURE, which
                    // separates it from the two FAILED "-1" cases above.
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, -1+"");
                }//end if
            }//end onResponse
        });
    }//end queryOrderStateNet

    //new create order
    public void createOrder2(final Context context, Parameter header_paramter, Parameter parameter, byte[] nonce,
                             byte[] k, final HeSDKCreatOrderCallback callback) {
        // Encrypted order creation on the safeInit2 path. Apart from the URL it follows the same
        // steps as createOrder with a Parameter argument.
        String url = getPaymentHost() + "apiv3/payment/safeInit2";
        // channelName is read before encryption so that it can be sent in clear next to the
        // ciphertext. It still stays inside the encrypted JSON as well.
        String channelName = parameter.get("channelName");
        // The whole parameter set is turned into JSON text, and that text is what gets encrypted.
        String payParam = parameter.toParameterJson().toString();
        HeLog.d("[HeSDKPaymentHelper] CreateOrder safeInit2 Info: " + payParam);
        // nonce and k are passed through TinkUtil.decrypt before use. The original arrays are kept
        // and passed on so that the reply can be decrypted the same way.
        payParam = AESCbcUtil.encrypt(payParam, TinkUtil.decrypt(nonce), TinkUtil.decrypt(k));
        // Builds a form-style body of the form channelName=<value>&data=<ciphertext>.
        payParam = "channelName=" + channelName + "&data=" + payParam;
        // Hands the ready string body to the public overload, which starts the first attempt with
        // retried false.
        createOrder(context, url, header_paramter, payParam, nonce, k, callback);
    }

    //new create order, for the "he" pay channel
    public void createOrder3(final Context context, Parameter header_paramter, Parameter parameter, byte[] nonce,
                             byte[] k, final HeSDKCreatOrderCallback callback) {
        // Same encryption, body format and retry rules as createOrder2, on the safeInit3 path.
        String url = getPaymentHost() + "apiv3/payment/safeInit3";
        String channelName = parameter.get("channelName");
        String payParam = parameter.toParameterJson().toString();
        HeLog.d("[HeSDKPaymentHelper] CreateOrder safeInit3 Info: " + payParam);
        payParam = AESCbcUtil.encrypt(payParam, TinkUtil.decrypt(nonce), TinkUtil.decrypt(k));
        payParam = "channelName=" + channelName + "&data=" + payParam;
        createOrder(context, url, header_paramter, payParam, nonce, k, callback);
    }

    //new create order
    public void createOrder(final Context context, Parameter header_paramter, Parameter parameter, byte[] nonce,
                            byte[] k, final HeSDKCreatOrderCallback callback) {
        // Encrypted creation on the init endpoint, the same path netCreateOrder uses, but with an
        // encrypted string body sent through StringPOST.
        String url = getPaymentHost() + "apiv3/payment/init";
        String channelName = parameter.get("channelName");
        String payParam = parameter.toParameterJson().toString();
        HeLog.d("[HeSDKPaymentHelper] CreateOrder init Info: " + payParam);
        payParam = AESCbcUtil.encrypt(payParam, TinkUtil.decrypt(nonce), TinkUtil.decrypt(k));
        payParam = "channelName=" + channelName + "&data=" + payParam;
        createOrder(context, url, header_paramter, payParam, nonce, k, callback);
    }

    /**
     * Public entry for a body that is already encrypted. Fixing retried to false gives each call
     * one automatic retry.
     */
    public void createOrder(final Context activity, final String url, final Parameter heSDKHeader, final String parameter, final byte[] nonce,
                            final byte[] k, final HeSDKCreatOrderCallback callback) {
        createOrder(activity, url, heSDKHeader, parameter, nonce, k, callback, false);
    }

    /**
     * Runs one attempt. retried records whether this attempt is the single allowed retry.
     */
    private void createOrder(final Context activity, final String url, final Parameter heSDKHeader, final String parameter, final byte[] nonce,
                             final byte[] k, final HeSDKCreatOrderCallback callback, final boolean retried) {

        // StringPOST sends the prepared string as the body as it is, not as a Parameter map.
        HttpRequest.StringPOST(activity, url, heSDKHeader, parameter, new ResponseListener() {
            @Override
            public void onResponse(String json, Exception error) {
                if ((null == error) && !TextUtils.isEmpty(json)) {
                    try {
                        JSONObject response = new JSONObject(json);
                        int code = response.optInt("code");
                        // A non-zero code fails at once without a retry. Only exceptions and
                        // transport failures lead to another attempt.
                        if (code == 0) {
                            String retStr = response.optString("ret");
                            if (!TextUtils.isEmpty(retStr)) {
                                // The `ret` field is ciphertext and is decrypted with the same
                                // nonce and k that encrypted the request.
                                retStr = AESCbcUtil.decrypt(retStr, TinkUtil.decrypt(nonce), TinkUtil.decrypt(k));
                                HeLog.d("[HeSDKPaymentHelper] CreateOrder DataInfo: " + retStr);
                                // An empty result after decryption is reported as an empty order
                                // ID rather than as a parse error.
                                if (!TextUtils.isEmpty(retStr)) {
                                    JSONObject retObject = new JSONObject(retStr);
                                    String orderId = retObject.optString("orderId");
                                    if (!TextUtils.isEmpty(orderId)) {
                                        // Passes the decrypted JSON text, not the raw reply, as
                                        // the second argument.
                                        callback.onSuccess(orderId, retStr);
                                    } else {
                                        HeLog.e(TAG + "payment/init failed " + " orderid " + " null ");
                                        callback.onFailed(TAG + "payment/init " + " 订单号为空 " + json);
                                    }//end if
                                } else {
                                    HeLog.e(TAG + "payment/init failed " + "base64 解析异常 " + json);
                                    callback.onFailed(TAG + "payment/init " + " 订单号为空 " + json);
                                }//end if
                            } else {
                                //创建订单失败
                                HeLog.e(TAG + "payment/init failed " + "响应状态异常 " + json);
                                // A success code with an empty `ret` fails without a retry.
                                callback.onFailed(TAG + "payment/init " + " 订单状态异常 " + json);
                            }//end if
                        } else {
                            //创建订单失败
                            HeLog.e(TAG + "payment/init failed " + json);
                            callback.onFailed(TAG + "订单生成失败:" + json);
                        }
                    } catch (Exception exception) {
                        HeLog.e(TAG, "payment/init  createOrderRetry： " + retried +  "  exception " + json, exception);
                        // A JSON or decryption exception retries only on the first attempt. On the
                        // retried attempt it ends in onFailed with the raw body.
                        if (retried) {
                            callback.onFailed(TAG + "订单数据解析异常: " + json);
                        } else {
                            // The retry is posted on the main thread's looper, whatever thread the
                            // listener runs on.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HeLog.d(TAG + "订单请求发生异常，开始重试");
                                    // Resends the same encrypted body with retried true, five
                                    // seconds after the failure, so a second failure ends the
                                    // sequence.
                                    createOrder(activity, url, heSDKHeader, parameter, nonce, k, callback, true);
                                }
                            }, 5000);
                        }//end if
                    }
                } else {
                    HeLog.e(TAG, "payment/init   createOrderRetry： " + retried +  "  response 请求失败: " + json, error);
                    // A transport error or empty body follows the same rule: retry once after 5000
                    // ms, then report the raw body, possibly null, to onFailed.
                    if (retried) {
                        callback.onFailed(json);
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HeLog.d(TAG + "订单请求超时，开始重试");
                                // The retry reuses the same URL, header, body and keys. It does
                                // not re-encrypt or rebuild anything.
                                createOrder(activity, url, heSDKHeader, parameter, nonce, k, callback, true);
                            }
                        }, 5000);
                    }//end if
                }
            }
        });
    }


}
