/*
 * Runs the SDK's in-app payment flow and reports every outcome to one static
 * HeSDKPurchaseListener. A payment starts in the public pay method, which resolves a channel
 * PayAdapterBase; createOrderByGts then creates a server order, and the adapter's result code
 * decides what follows: server verification with retries, order-state polling, cancel or failed
 * reports, or a direct callback. The same class serves product-list queries, missed-order recovery
 * (queryMissOrder, then queryChannelMissOrder, then confirmOrderByGts or refreshSubsPayInfo) and
 * batch order creation for external products. The singleton holds sendCallBack, retryCount,
 * queryRetryCount and pendingOrders, so each new payment resets the counters it uses, and init
 * must run before pay. Network steps record before/after analytics timings through
 * dcPaymentRequest, and retries are posted to the main looper every PERIOD ms.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.android.utils.MD5EncodeUtil;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.ThreadPoolUtils;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 支付帮助类,初始化接口
 */
public class HeSDKPayHelper implements HeSDKPurchaseListener {
    /**
     * Lazily created by getInstance, which builds it on first use and returns the same object
     * afterwards; all instance state below lives on this one object.
     */
    public static HeSDKPayHelper instance;
    /**
     * Set only by init, and checked at the start of the public pay method, which refuses to run
     * and reports PAYMENT_INIT_FAILURE while it is false.
     */
    private static boolean isInitSuccess = false;
    /**
     * Receives every result forwarded by the four listener methods at the bottom of the class;
     * while it is null those results are dropped without error.
     */
    private static HeSDKPurchaseListener listener;
    private static final String TAG = "[HeSDKPay]  ";
    /**
     * Delay in milliseconds between retries of verifyOrderByGts and queryOrderState, so 5000 means
     * one retry every five seconds.
     */
    private static final long PERIOD = 5000;
    /**
     * Counts queryOrderState requests in the current polling sequence; it is incremented before
     * each request and set back to 0 by each caller that starts a new sequence (result codes 1, 8
     * and 1540).
     */
    private int queryRetryCount = 0;
    /** 为保证回调只执行一次 */
    private boolean sendCallBack = false;
    /**
     * Counts verifyOrderByGts requests for the current payment and is reset to 0 in the private
     * pay method; with the limit of 5, requests 1 to 5 are retried and a failing sixth request
     * stops the loop.
     */
    private int retryCount;
    /**
     * Holds payResult strings from result code 4 (payment pending). A later success (code 1) with
     * the same payResult triggers a missed-order query instead of the normal success path; entries
     * are never removed here.
     */
    private List<String> pendingOrders = new ArrayList<>();
    /**
     * Retry limit shared by verifyOrderByGts (checked against retryCount) and queryOrderState
     * (checked against queryRetryCount); the loop stops once the counter exceeds it.
     */
    private static final int STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT = 5;
    private static final String CHANNEL_GOOGLE_PLAY = "googleplay";
    /**
     * Channel that uses the JSON channel result, createOrder3, the INIT3 analytics steps, and
     * verification reported under the googleplay name.
     */
    private static final String CHANNEL_HE = "he";
    /**
     * Counts product callbacks in requestAllProductInfo2; it is reset per call, and the result is
     * reported once it passes 1, which means the in-app and subscription queries have both
     * answered.
     */
    private static int quaryNum;

    /**
     * Creates the instance on the first call without any locking and returns the same object on
     * later calls.
     */
    public static HeSDKPayHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKPayHelper();
        }
        return instance;
    }

    /**
     * 支付初始化
     *
     * @param activity       上下文
     * @param heSDKPurchaseListener 支付回调
     */
    public void init(Activity activity, HeSDKPurchaseListener heSDKPurchaseListener) {
        // Only the listener is stored and the init flag set; calling init again replaces the
        // listener, and the activity argument is not kept.
        HeLog.d(TAG + " init call ...");
        listener = heSDKPurchaseListener;
        isInitSuccess = true;
    }

    /**
     * 发起支付
     *
     * @param context    上下文
     * @param channelName  由后台配置的渠道标识
     * @param info 商品信息
     * @param oriPrice 原价
     * @param oriCurrency 原始币种
     * @param orderSign 订单签名信息
     */
    public void pay(Activity context, String channelName, PaymentInfo info, String oriPrice, String oriCurrency, String orderSign) {
        // Entry point for a purchase: each early exit reports a failure through purchased with
        // code 0, and only a resolved adapter (or the "edition" channel) continues to the private
        // pay method.
        HeLog.d(TAG + " startPay call ...channelName ： " + channelName);

        // Without init no listener may exist, so this failure can be dropped silently; info must
        // still be non-null here because its goodsId is read for analytics.
        if (!isInitSuccess) {
            HeLog.e(TAG + " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_FAILURE, DcStep.HEI_INIT_ORDERID.getStep(), "", "init payment failed ", info.getGoodsId());
            purchased(0, HeiErrorCode.PAYMENT_INIT_FAILURE, "", "订单初始化失败", null);
            return;
        }

        // Any exception while resolving the adapter or checking login is caught below and reported
        // as PAYMENT_HEI_FAILURE with a null PaymentInfo; a null channelName fails in the very
        // next line and ends up there too.
        try {
            // The "edition" channel skips adapter lookup and passes a null adapter; the private
            // pay method then reports success right after order creation and never touches the
            // adapter.
            if (channelName.equalsIgnoreCase("edition")) {
                pay(context, channelName, null, info, oriPrice, oriCurrency, orderSign);
                return;
            }
            PayAdapterBase payAdapter = null;
            String channelAdapterName = "";
            // An empty channelName leaves payAdapter null, so the payment ends with
            // PAYMENT_UNSUPPORT and an empty adapter name in the message.
            if (!TextUtils.isEmpty(channelName)) {
                ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
                channelAdapterName = channelAdapterBase.getChannelName();
                payAdapter = channelAdapterBase.getPayAdapter();
            }
            if (null == payAdapter) {
                HeLog.e(TAG + " 获取支付插件失败, 可能该渠道工程没有引入, 当前的支付渠道为 : " + channelAdapterName);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNSUPPORT, DcStep.HEI_INIT_ORDERID.getStep(), "", "init payment failed ,can not find sdk", info.getGoodsId());
                purchased(0, HeiErrorCode.PAYMENT_UNSUPPORT, "", channelAdapterName + " SDK未找到", info);
                return;
            }
            HeLog.d(TAG + " PaymentInfo : " + info.toString());
            // Login is required only when the adapter asks for it; otherwise a payment can proceed
            // without a logged-in user.
            if (payAdapter.needLogin(context) && !HeSDKUserCenter.isLogin()) {
                HeLog.d(TAG + " 支付之前必须先登录");
                purchased(0, HeiErrorCode.PAYMENT_NEED_LOGIN, "", "login failed", info);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_NEED_LOGIN, DcStep.HEI_INIT_ORDERID.getStep(), "", "payment need Login ", info.getGoodsId());
                return;
            }
            pay(context, channelName, payAdapter, info, oriPrice, oriCurrency, orderSign);
        } catch (Exception e) {
            HeLog.e(TAG, "支付失败", e);
            getInstance().purchased(0, HeiErrorCode.PAYMENT_HEI_FAILURE, "", "支付异常", null);
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_INIT_ORDERID.getStep(), "", "Exception " + e.getMessage(), info.getGoodsId());
        }
    }

    /**
     * 发起支付
     *
     * @param context             上下文
     * @param channelName           由后台配置的渠道标识
     * @param payAdapter          渠道接口实现类
     * @param paymentInfo         商品信息
     * @param oriPrice            原价
     * @param oriCurrency         原始币种
     * @param orderSign           订单签名信息
     */
    private void pay(Activity context, String channelName, PayAdapterBase payAdapter, PaymentInfo paymentInfo, String oriPrice, String oriCurrency, String orderSign) {
        // Creates the server order, then hands it to the channel adapter and routes the adapter's
        // result code. Every branch ends in a purchased callback, a retry loop or a server report.
        HeLog.d(TAG + " pay call ...");
        // An empty price stops the payment before any network call, because the price is part of
        // the order parameters and of the order signature.
        if (TextUtils.isEmpty(paymentInfo.getPrice())) {
            HeLog.d(TAG + " 价格获取失败");
            purchased(0, HeiErrorCode.PAYMENT_PARAMS_ERROR, "", "price cannot be empty ,goodInfo" + paymentInfo.toString(), paymentInfo);
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_PARAMS_ERROR, DcStep.HEI_INIT_ORDERID.getStep(), "", "price cannot be empty ", paymentInfo.getGoodsId());
            return;
        }
        UserInfo user = HeSDKUserCenter.getUser();

        // When the user center has no user id, the game user data from HeSDKUserInfoManager is
        // copied into the same UserInfo object, which is then passed to createOrderByGts and to
        // the adapter.
        if (TextUtils.isEmpty(user.getUserID())) {
            user.setUserID(HeSDKUserInfoManager.getInstance().getGameUserId());
            user.setUserName(HeSDKUserInfoManager.getInstance().getUser().getUserName());
            user.setGameServerId(HeSDKUserInfoManager.getInstance().getUser().getGameServerId());
            user.setLevel(HeSDKUserInfoManager.getInstance().getUser().getLevel());
        }
        HeLog.d(TAG + " pay, PaymentInfo = " + paymentInfo.toString());
        HeLog.d(TAG + " pay, UserInfo = " + user.toJson());
        // Per-payment state is reset here, before the order request, so a verify loop left over
        // from an earlier payment stops once it sees sendCallBack set by this payment's
        // verification.
        sendCallBack = false;
        retryCount = 0;
        // With a duration of 0 this only logs the before step and returns the current time, which
        // is kept as the start timestamp for the matching after step in dcOrderAfter or onFailed.
        long orderPreTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN,
                CHANNEL_HE.equals(channelName) ? DcStep.HEI_INIT3_ORDERID_REQUEST.getBefore()
                        : DcStep.HEI_INIT_ORDERID_REQUEST.getBefore(),
                paymentInfo.getGoodsId(), TextUtils.isEmpty(paymentInfo.getOrderId()) ? "" : paymentInfo.getOrderId(), 0);
        createOrderByGts(context, payAdapter, paymentInfo, channelName, user, oriPrice, oriCurrency, orderSign, new HeSDKCreatOrderCallback() {
            @Override
            public void onSuccess(String orderId, String msg) {
                // The order id from the server is written into paymentInfo here, so every later
                // callback for this payment carries it.
                HeLog.d(TAG + " pay, 订单创建完成，发起渠道支付");
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS, DcStep.HEI_INIT_ORDERID.getStep(), orderId, "payment init orderid success", paymentInfo.getGoodsId());
                paymentInfo.setPayType(channelName);
                paymentInfo.setOrderId(orderId);
                paymentInfo.setResponse(msg);
                // The language comes from the builder when set, otherwise from the device locale;
                // createOrderByGts uses the same rule for its language parameter.
                paymentInfo.setLanguage(TextUtils.isEmpty(HeSDKBuilder.getInstance().getLang()) ? LocaleUtils.getCurrentLocale(context).getLanguage() : HeSDKBuilder.getInstance().getLang());
                dcOrderAfter(msg, channelName, paymentInfo, orderPreTime);
                // In the QA environment, or for the edition channel whose adapter is null, the
                // order counts as paid with code 1 and no channel payment starts.
                if (HeSDKBuilder.getInstance().isQaEnv() || channelName.equals("edition")) {
                    purchased(1, HeiErrorCode.PAYMENT_HEI_SUCCESS, orderId, "QA环境支付成功", paymentInfo);
                    return;
                }
                payAdapter.setAnalyticAgent(HeSDKAnalyticHelper.getInstance());
                if (!CHANNEL_HE.equals(channelName)) {
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CHANNEL_START, "payment_result_start", orderId, "start channel payment ", paymentInfo.getGoodsId());
                }

                // Channel result codes handled below: 1 success, 2 and 9 cancel, 3 already owned,
                // 4 pending, 5, 6, 7 and 218 cashier steps that only record analytics, 8 web pay,
                // 10 web pay failed, 1540 missing callback, 60058 QR result; any other code goes
                // to paymentChannelFailedStatus.
                payAdapter.pay(context, paymentInfo, user, new ChannelSDKCallback() {
                    @Override
                    public void onResult(int resultCode, int errCode, String result) {
                        HeLog.d(TAG, "payAdapter pay result " + resultCode + ", errCode = " + errCode);
                        String payResult = result;
                        // The HE channel returns a JSON object whose payResult is the real result
                        // text and whose realPayType names the payment method used; other channels
                        // pass the result text unchanged.
                        if (CHANNEL_HE.equals(channelName)) {
                            HashMap resultMap = parseChannelResult(result);
                            if (resultMap != null) {
                                paymentInfo.setRealPayType((String) resultMap.get("realPayType"));
                                payResult = (String) resultMap.get("payResult");
                            }
                        }
                        switch (resultCode) {
                            // Codes 7, 5, 6 and 218 only record cashier progress; no purchased
                            // callback is sent, so the game waits for a later result code.
                            case 7:
                                // 收银台预下单成功
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_PREORDER_SUCCESS, "payment_cashier_preorder_success", orderId, payResult, paymentInfo.getGoodsId());
                                break;
                            case 5:
                                // 收银台选择支付方式
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_SELECT, "payment_cashier_select", orderId, payResult, paymentInfo.getGoodsId());
                                break;
                            case 6:
                                // 收银台确认支付
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_COMFIRM, "payment_cashier_comfirm", orderId, payResult, paymentInfo.getGoodsId());
                                break;
                            case 218:
                                // 收银台预下单失败
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_PREORDER_FAILED, "payment_cashier_preorder_failed", orderId, payResult, paymentInfo.getGoodsId());
                                break;
                            // Web payment polls the order state after 1 s with isWebPay set, so
                            // any non-success answer retries every PERIOD until the limit; the
                            // final result code is passed to the adapter's savePaymentMsg as text.
                            case 8: {
                                // 网页支付，同步订单状态
                                queryRetryCount = 0;
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() -> queryOrderState(context, orderId, paymentInfo, true, (code, queryResult) -> payAdapter.savePaymentMsg(context, String.valueOf(code.value()))), 1000);
                                break;
                            }
                            // Cancel from the web cashier: the game is told with code 2 and the
                            // server order is cancelled, but unlike code 2 no cancel analytics
                            // event is recorded.
                            case 9:
                                purchased(2, HeiErrorCode.PAYMENT_SDK_CANCEL, paymentInfo.getOrderId(), "支付取消", paymentInfo);
                                cancelOrderByGts(context, orderId, channelName, payAdapter.getChannelAppId());
                                break;
                            // Web payment failure is reported to the game with code 0, and the
                            // server order is marked failed.
                            case 10:
                                purchased(0, HeiErrorCode.PAYMENT_SDK_FAILURE, orderId, "web pay failed", paymentInfo);
                                failedOrderByGts(context, orderId, channelName, payAdapter.getChannelAppId());
                                break;
                            case 1: {
                                // 渠道支付成功
                                if (pendingOrders.contains(payResult)) {
                                    queryMissOrder(context);
                                    return;
                                }
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_SDK_SUCCESS, "payment_result_success", orderId, "channel payment callback success", paymentInfo.getGoodsId());
                                // Adapters that need verification send the purchase to the server;
                                // the others are assumed settled and their order state is queried
                                // 2 s later.
                                if (payAdapter.needVerifyOrderStatus()) {
                                    HeLog.d(TAG + " 正在通知我司服务器去渠道服务器查询订单状态");
                                    // HE payments are verified under the googleplay channel name;
                                    // other channels keep their own name.
                                    String reportChannelName = CHANNEL_HE.equals(channelName) ? CHANNEL_GOOGLE_PLAY : channelName;
                                    verifyOrderByGts(context, payAdapter, orderId, paymentInfo, reportChannelName, oriPrice, oriCurrency);
                                } else {
                                    HeLog.d(TAG + " 支付SDK支付成功，开始查询订单状态");
                                    payAdapter.savePaymentMsg(context, "");
                                    // The purchase event is sent here before the server confirms
                                    // the order; on the verify path it is sent only for entries
                                    // whose orderPayState is SUCCESS.
                                    HeSDKEventHelper.getInstance().onPurchaseEventUpdate(context, oriPrice, oriCurrency);
                                    // 延迟查询订单状态
                                    queryRetryCount = 0;
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            queryOrderState(context, orderId, paymentInfo);
                                        }
                                    }, 2000);
                                }
                                break;
                            }
                            // Unlisted codes are treated as channel failures: errCode is mapped to
                            // a HeiErrorCode for the game and the server order is marked failed.
                            default:
                                paymentChannelFailedStatus(errCode, payResult, orderId, paymentInfo);
                                failedOrderByGts(context, orderId, channelName, payAdapter.getChannelAppId());
                                break;
                            // The platform SDK gave no normal callback, so the order state is
                            // asked for at once with a fresh counter; a GAME_SERVER_FAILURE answer
                            // then retries every PERIOD.
                            case 1540:
                                // 未收到平台SDK正常回调，主动查询订单状态
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNRECERVE, "payment_result_fail", orderId, " 没有收到平台SDK正常回调，异常回调补充 : " + payResult, paymentInfo.getGoodsId());
                                queryRetryCount = 0;
                                queryOrderState(context, orderId, paymentInfo);
                                break;
                            // For QR payments the result text is already an order status code,
                            // decoded locally by qrPayOrderState with no server query.
                            case 60058:
                                // 扫码支付结果
                                qrPayOrderState(payResult, orderId, paymentInfo);
                                break;
                            // A user cancel gets code 2, a cancel analytics event and a
                            // server-side cancel of the order.
                            case 2:
                                purchased(2, HeiErrorCode.PAYMENT_SDK_CANCEL, paymentInfo.getOrderId(), "支付取消", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_SDK_CANCEL, "payment_result_cancel", orderId, " cancel :" + payResult, paymentInfo.getGoodsId());
                                cancelOrderByGts(context, orderId, channelName, payAdapter.getChannelAppId());
                                break;
                            // An item already owned is reported with code 0 and
                            // PAYMENT_PARAMS_OWEN; the server order is neither cancelled nor
                            // marked failed.
                            case 3:
                                HeLog.d(TAG + "  这是已购买的商品，购买成功");
                                purchased(0, HeiErrorCode.PAYMENT_PARAMS_OWEN, paymentInfo.getOrderId(), "您已经拥有该道具", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_PARAMS_OWEN, "payment_result_fail", orderId, "has own", paymentInfo.getGoodsId());
                                break;
                            // The pending payResult is remembered so that a later success for it
                            // is sent to the missed-order flow; the game gets code 0 with
                            // PAYMENT_SDK_PENDING.
                            case 4:
                                pendingOrders.add(payResult);
                                purchased(0, HeiErrorCode.PAYMENT_SDK_PENDING, paymentInfo.getOrderId(), "正在扣款中", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_SDK_PENDING, "payment_result_fail", orderId, " payment failed : " + payResult, paymentInfo.getGoodsId());
                                break;
                        }
                    }
                });
            }

            // Order creation failed, so no channel payment starts; the after step is logged with
            // the start time taken before the request, giving the request duration.
            @Override
            public void onFailed(String code) {
                HeLog.d(TAG + "创建订单失败 ：" + code);
                purchased(0, HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE, paymentInfo.getOrderId(), "创建订单失败，请检查您的网络", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE, DcStep.HEI_INIT_ORDERID.getStep(), "", "creat order failed : " + code, paymentInfo.getGoodsId());
                dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE,
                        CHANNEL_HE.equals(channelName) ? DcStep.HEI_INIT3_ORDERID_REQUEST.getAfter()
                                : DcStep.HEI_INIT_ORDERID_REQUEST.getAfter(),
                        paymentInfo.getGoodsId(), paymentInfo.getOrderId(), orderPreTime);
            }
        });
    }

    /**
     * Parses a flat JSON object into a string map. Gson returns null for a null or empty string,
     * which the caller's null check covers; malformed JSON is logged and gives an empty map, so
     * the lookups there return null.
     */
    private HashMap<String, String> parseChannelResult(String result) {
        try {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            return new Gson().fromJson(result, type);
        } catch (Exception e) {
            HeLog.e(TAG, "parseChannelResult failed, payResult = " + result, e);
        }
        return new HashMap<>();
    }

    /**
     * Logs the after step of order creation. For HE the server response is parsed for web-pay
     * settings and these are added as extra analytics fields.
     */
    private void dcOrderAfter(String msg, String channelName, PaymentInfo paymentInfo, long currentRequestTime) {
        if (CHANNEL_HE.equals(channelName)) {
            try {
                // If msg is not valid JSON, the exception is only printed and no after step is
                // logged for the HE order.
                JSONObject obj = new JSONObject(msg);
                JSONObject webPayInfoObj = obj.optJSONObject("webPayInfo");
                // With webPayInfo present, the store URL and the enable flag go into the extras,
                // for example enable_web_pay "true"; without it the plain after step is logged.
                if (webPayInfoObj != null) {
                    String webUrl = webPayInfoObj.optString("webStoreUrl");
                    boolean webPayEnable = webPayInfoObj.optBoolean("enableWebPay");
                    HashMap<String, String> extPair = new HashMap<>();
                    extPair.put("web_store_url", webUrl);
                    extPair.put("enable_web_pay", webPayEnable + "");
                    dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS,
                            DcStep.HEI_INIT3_ORDERID_REQUEST.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(),
                            HeSDKBuilder.getInstance().getPayChannelName(), false, currentRequestTime, extPair);
                } else {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS,
                            DcStep.HEI_INIT3_ORDERID_REQUEST.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(),
                            currentRequestTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS,
                    DcStep.HEI_INIT_ORDERID_REQUEST.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(),
                    currentRequestTime);
        }
    }

    /**
     * 发起支付后将订单传递给服务器去服务器查询支付状态
     *
     * @param activity
     * @param payAdapter
     * @param orderID
     * @param paymentInfo
     * @param channelName
     * @param oriPrice
     * @param oriCurrency
     */
    private void verifyOrderByGts(final Activity activity, final PayAdapterBase payAdapter, final String orderID, final PaymentInfo paymentInfo, String channelName, final String oriPrice, final String oriCurrency) {
        // Sends the purchase to the server for validation and settles the payment from the answer.
        // RETRY and GAME_SERVER_FAILURE answers reschedule this method every PERIOD until
        // retryCount passes the limit.
        HeLog.d(TAG + " verifyOrderByGts call ...");

        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_RESULT.getBefore(), orderID, "comfirm  orderPayState ", paymentInfo.getGoodsId());
        // Adapter-specific fields are fetched again on every retry and added to the common
        // parameters from getVerifyPar.
        final HashMap<String, String> extra = payAdapter.getVerifyOrderExtra();
        Parameter params = getVerifyPar(activity, channelName);
        if (!TextUtils.isEmpty(payAdapter.getChannelAppId())) {
            params.add("channelAppId", payAdapter.getChannelAppId());
        }
        if (null != extra && extra.size() != 0) {
            Iterator iterator = extra.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                params.add(entry.getKey(), entry.getValue());
                HeLog.d(TAG + " verifyOrderByGts, getVerifyOrderExtra  Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }
        // Incremented before the request, so the first attempt counts as 1, and the check in the
        // callback sees how many requests have been made, this one included.
        retryCount++;
        long orderPreTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_ORDER.getBefore(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), 0);
        HeSDKPaymentHelper.getInstance().netValidateOrder(activity, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                HeLog.d(TAG + " verifyOrderByGts msg : " + msg);
                // Another response has already settled this payment, so this late answer only
                // closes its analytics step; this also ends a retry loop scheduled earlier.
                if (sendCallBack) {
                    HeLog.d(TAG + " verifyOrderByGts  timeout, stop loop");
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), orderPreTime);
                    return;
                } else if (ResultCode.SUCCESS == resultCode) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), orderPreTime);
                    //只要后台有数据返回则取消轮询，无论数据的支付状态
                    sendCallBack = true;
                    HeLog.d(TAG + " verifyOrderByGts success");
                    //获取到商品购买状态，进行解析，调用回调方法
                    try {
                        // The response is a JSON array with one object per order, and each object
                        // produces its own purchased callback, so an array of two gives the game
                        // two callbacks.
                        JSONArray array = new JSONArray(msg);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String orderPayState = object.optString("orderPayState");
                            String subOrderPayState = object.optString("subOrderPayState");
                            String message = object.optString("message");
                            //支付成功返回包含以下信息
                            PaymentInfo info = getPaymentInfo(activity, object);
                            info.setPrice(paymentInfo.getPrice());
                            info.setSku(paymentInfo.getSku());
                            info.setSkuType(paymentInfo.getSkuType());
                            info.setCurrency(paymentInfo.getCurrency());
                            info.setDeveloperPayload(paymentInfo.getDeveloperPayload());
                            // orderPayState SUCCESS means the server took the purchase, so the raw
                            // response is stored and the channel purchase consumed, even if
                            // subOrderPayState below reports a failure.
                            if ("SUCCESS".equals(orderPayState)) {
                                payAdapter.savePaymentMsg(activity, msg);
                                HeLog.d(TAG, "onResult: consumeAsync start");
                                payAdapter.consumeAsync(activity, msg);
                                HeSDKEventHelper.getInstance().onPurchaseEventUpdate(activity, oriPrice, oriCurrency);

                            }
                            // subOrderPayState decides what the game hears: SUCCESS gives code 1,
                            // any other value is mapped by paymentFailedStatus to a failure code.
                            if ("SUCCESS".equals(subOrderPayState)) {
                                HashMap<String, String> extPair = new HashMap<>();
                                extPair.put("price", oriPrice);
                                extPair.put("currecny", oriCurrency);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment confirm success", paymentInfo.getGoodsId(), extPair);
                                purchased(1, HeiErrorCode.PAYMENT_HEI_SUCCESS, orderID, "支付成功", info);
                            } else {
                                paymentFailedStatus(subOrderPayState, message, orderID, info);
                            }
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG + "vairfy failed: " + e.getMessage());
                        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "游戏服务异常", paymentInfo.getGoodsId());
                        purchased(0, HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, orderID, "服务异常，" + msg, paymentInfo);
                    }
                } else if (resultCode == ResultCode.RETRY || resultCode == ResultCode.GAME_SERVER_FAILURE) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), orderPreTime);
                    if (retryCount > STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT) {
                        sendCallBack = true;
                        purchased(0, HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, orderID, "服务异常，" + msg, paymentInfo);
                        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "pay failed msg : " + msg, paymentInfo.getGoodsId());
                        HeLog.d(TAG + " verifyOrderByGts  failed, stop retry ");
                    } else {
                        HeLog.d(TAG + " verifyOrderByGts  failed : " + retryCount);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                verifyOrderByGts(activity, payAdapter, orderID, paymentInfo, channelName, oriPrice, oriCurrency);

                            }
                        }, PERIOD);
                    }
                } else {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), orderPreTime);
                    purchased(0, HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, orderID, "游戏服务异常 验证订单失败 resultCode ： " + resultCode + "  ResultMsg ： " + msg, paymentInfo);
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "服务异常 : " + msg, paymentInfo.getGoodsId());
                }
            }
        });
    }

    /**
     * 获取所有商品的相关信息,此商品信息为配置在 后台的商品
     */
    public void requestAllProductInfo() {
        // Reads only the locally configured googleplay list and asks no channel for live data; an
        // empty list is reported as result 0 with a null list.
        HeLog.d(TAG + " requestAllProductInfo call ...");
        //获取本地的商品信息
        List<PaymentInfo> productALLDatas = PaymentConfigManager.getInstance().getAllProducInfoList("googleplay");
        if (null == productALLDatas || productALLDatas.size() == 0) {
            //商品信息为空,回调给游戏方,然后直接返回
            queryAllProductInfo(0, null);
            return;
        }
        queryAllProductInfo(1, productALLDatas);
    }

    /**
     * 获取指定渠道的所有商品的相关信息,此商品信息为配置在 后台的商品
     */
    public void requestAllProductInfo(Activity activity, String channelName) {
        // Refreshes stored product data from the channel without calling the listener; it only
        // updates PaymentConfigManager.
        HeLog.d(TAG + " requestAllProductInfo call ...");
        //获取本地的商品信息
        final List<PaymentInfo> productALLDatas = PaymentConfigManager.getInstance().getAllProducInfoList(channelName);
        // With no local products there is nothing to ask the channel about, so the method returns
        // and no query is made.
        if (null == productALLDatas || productALLDatas.size() == 0) {
            HeLog.d(TAG + " 本地查询的商品信息为空,请检查配置文件或者当前Google服务是否可用");
            return;
        }

        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);

        // Each successful answer is keyed by goodsId and merged into the config for this channel;
        // answers with another code or a null list are ignored.
        ChannelSDKRequestProductCallback channelSDKRequestProductCallback = new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int code, List<PaymentInfo> productsList) {
                if ((1 == code) && null != productsList) {
                    Map<String, PaymentInfo> channelData = new HashMap<String, PaymentInfo>();
                    for (int i = 0; i < productsList.size(); i++) {
                        PaymentInfo info = productsList.get(i);
                        channelData.put(info.getGoodsId(), info);
                    }
                    PaymentConfigManager.getInstance().updateProductData(channelAdapterBase.getChannelName(), channelData);
                }

            }
        };

        //以Googleplay为例 查询当前所有的商品id并查询商品信息
        if (null != channelAdapterBase) {
            // Both queries run on a pool thread and share one callback, so the in-app and
            // subscription answers are merged separately as each arrives.
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PayAdapterBase payAdapterBase = channelAdapterBase.getPayAdapter();
                    // 1.query app product info
                    payAdapterBase.requestInAppProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);

                    // 2.query all of subscription product info
                    payAdapterBase.requestSubProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);
                }
            });
        }
    }

    /**
     * 获取指定渠道的所有商品的相关信息,此商品信息为配置在 后台的商品
     * 本地商品已有展示价格时直接返回，否则向渠道查询商品信息后返回
     */
    public void requestAllProductInfo2(Activity activity, String channelName) {
        // Returns product data to the game, preferring cached display prices; otherwise it queries
        // the channel and reports once both product queries have answered.
        HeLog.d(TAG + " requestAllProductInfo call ...");
        //获取本地的商品信息
        quaryNum = 0;
        final List<PaymentInfo> productALLDatas = PaymentConfigManager.getInstance().getAllProducInfoList(channelName);
        if (null == productALLDatas || productALLDatas.size() == 0) {
            queryAllProductInfo(0, null);
            return;
        }

        // Only the first product is checked: if it already has a display price, the whole local
        // list is treated as up to date and returned with result 1.
        if (!TextUtils.isEmpty(productALLDatas.get(0).getShowPrice())) {
            queryAllProductInfo(1, productALLDatas);
            return;
        }

        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        final List<PaymentInfo> productDatas = new ArrayList<>();
        ChannelSDKRequestProductCallback channelSDKRequestProductCallback = new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int code, List<PaymentInfo> productsList) {
                // The counter is raised on every answer, failed or not, so the result is reported
                // on the second answer. For example, in-app gives 3 products and subscriptions
                // fail: the count reaches 2 and the game gets result 1 with those 3.
                quaryNum++;
                if ((1 == code) && null != productsList) {
                    Map<String, PaymentInfo> channelData = new HashMap<String, PaymentInfo>();
                    for (int i = 0; i < productsList.size(); i++) {
                        PaymentInfo info = productsList.get(i);
                        channelData.put(info.getGoodsId(), info);
                        productDatas.add(info);
                    }
                    PaymentConfigManager.getInstance().updateProductData(channelAdapterBase.getChannelName(), channelData);
                }
                if (quaryNum > 1) {
                    if (productDatas.size() > 0) {
                        queryAllProductInfo(1, productDatas);
                    } else {
                        // Neither query returned products, so the game gets result 0 together with
                        // the local list, not null.
                        queryAllProductInfo(0, productALLDatas);
                    }
                }

            }
        };

        //以Googleplay为例 查询当前所有的商品id并查询商品信息
        if (null != channelAdapterBase) {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PayAdapterBase payAdapterBase = channelAdapterBase.getPayAdapter();
                    // 1.query app product info
                    payAdapterBase.requestInAppProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);

                    // 2.query all of subscription product info
                    payAdapterBase.requestSubProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);
                }
            });
        } else {
            // Without an adapter the local list is returned as a success even though it has no
            // display prices.
            queryAllProductInfo(1, productALLDatas);
        }
    }

    public void queryPurchaseHistoryAsync(Activity activity) {
        HeLog.d(TAG + " queryPurchaseHistoryAsync call ...");
        // Answers at once with result 0 and a null list through the listener; no query is made.
        queryPurchaseHistoryAsync(0, null);
    }

    /**
     * 查询所有渠道漏单，无验证漏单轮询和订单信息
     *
     * @param activity
     * @param channelName
     */
    public void queryChannelMissOrder(Activity activity, String channelName) {
        // Variant for callers outside verification: the false flag suppresses the verification
        // analytics and the result-5 callbacks.
        queryChannelMissOrder(activity, channelName, false);
    }

    /**
     * 查询所有渠道漏单
     *
     * @param activity
     * @param channelName
     * @param isForVerifyQueryOrder
     */
    public void queryChannelMissOrder(final Activity activity, final String channelName, final boolean isForVerifyQueryOrder) {

        // Asks the channel for unfinished purchases and, depending on the channel, confirms them
        // with the server, refreshes subscriptions or returns them straight to the game. The
        // adapter lookup is not null-checked, so a channel without an adapter throws here.
        HeLog.d(TAG + " queryChannelMissOrder call ..." + channelName + " isForRetry = " + isForVerifyQueryOrder);
        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        List<PaymentInfo> products = PaymentConfigManager.getInstance().getAllProducInfoList(channelName);
        final PayAdapterBase payAdapterBase = channelAdapterBase.getPayAdapter();
        payAdapterBase.queryPurchases(activity, products, (resultCode, missOrder) -> {
            HeLog.d(TAG + "queryPurchase result " + resultCode + ", channelName = " + channelName);
            // Records that the channel found missed orders; the size checks also keep a null or
            // empty list from being logged.
            if (null != missOrder && missOrder.size() != 0 && !missOrder.isEmpty()) {
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_SUCCESS, DcStep.HEI_QUERY_ORDER.getStep(), "", "quary missorder success from " + channelName, "", channelName, isForVerifyQueryOrder);
            }
            if (1 == resultCode) {
                // Channels not listed below receive no listener callback here, even on success.
                switch (channelName) {
                    case CHANNEL_GOOGLE_PLAY:
                        List<PaymentInfo> subsOrders = new ArrayList<>();
                        List<PaymentInfo> needConfirmOrders = new ArrayList<>();
                        for (int i = 0; i < missOrder.size(); i++) {
                            PaymentInfo goodInfo = missOrder.get(i);
                            HeLog.d(TAG + "GooglePlay 查询成功 当前商品信息为 ： " + goodInfo.toString());
                            //过滤所有续期订阅商品
                            if (goodInfo.getSkuType().equals("autoRenewableSubscriptions") && goodInfo.isAcknowledged()) {
                                HeLog.d(TAG + "当前商品为续期订阅 添加到 订阅查询列表  刷新订阅过期时间  ");
                                subsOrders.add(goodInfo);
                            } else {
                                HeLog.d(TAG + "当前商品为未确认商品  添加到确认订单列表  使用Pay接口 去服务器确认订单  ");
                                needConfirmOrders.add(goodInfo);
                            }
                        }
                        if (subsOrders.size() != 0) {
                            HeLog.d(TAG + "GooglePlay 续期订阅商品数量 ： " + subsOrders.size());
                            refreshSubsPayInfo(activity, subsOrders, channelName, isForVerifyQueryOrder);
                        }
                        HeLog.d(TAG + "GooglePlay 未确认商品数量 ： " + needConfirmOrders.size());
                        // Called even when the list is empty, so during verification
                        // confirmOrderByGts reports "no orders" with result 5.
                        confirmOrderByGts(activity, needConfirmOrders, channelName, payAdapterBase, isForVerifyQueryOrder);
                        break;
                    case "huawei":
                        confirmOrderByGts(activity, missOrder, channelName, payAdapterBase, isForVerifyQueryOrder);
                        HeLog.d(TAG + " confirmOrderByGts  通用渠道(非GP)开始漏单查询");
                        break;
                    case "honor":
                        confirmOrderByGts(activity, missOrder, channelName, payAdapterBase, isForVerifyQueryOrder);
                        HeLog.d(TAG + " confirmOrderByGts  通用渠道(非GP)开始漏单查询");
                        break;
                    case "mi_global":
                        confirmOrderByGts(activity, missOrder, channelName, payAdapterBase, isForVerifyQueryOrder);
                        HeLog.d(TAG + " confirmOrderByGts  通用渠道(非GP)开始漏单查询");
                        break;
                    case "vivo":
                        // vivo purchases are returned to the game with result 1 straight away,
                        // with no server confirmation.
                        queryMissOrder(1, missOrder);
                        HeLog.d(TAG + " queryMissOrder  查询到漏单信息  返回商品信息到游戏");
                        break;
                    case "onestore":
                        confirmOrderByGts(activity, missOrder, channelName, payAdapterBase, isForVerifyQueryOrder);
                        HeLog.d(TAG + " confirmOrderByGts  通用渠道(非GP)开始漏单查询");
                        break;
                    case "samsung_global":
                        HeLog.d(TAG, "queryPurchase onResult: ");
                        // Every samsung_global purchase is copied to a new list and confirmed; no
                        // subscription filtering is done.
                        List<PaymentInfo> noSubsSandOrders = new ArrayList<>();
                        for (int i = 0; i < missOrder.size(); i++) {
                            PaymentInfo goodInfo = missOrder.get(i);
                            HeLog.d(TAG + "samsung_global 查询成功 当前商品信息为 ： " + goodInfo.toString());
                            HeLog.d(TAG + "当前商品为未确认商品  添加到确认订单列表  使用Pay接口 去服务器确认订单  ");
                            noSubsSandOrders.add(goodInfo);
                        }
                        HeLog.d(TAG + "samsung_global 未确认商品数量 ： " + noSubsSandOrders.size());
                        confirmOrderByGts(activity, noSubsSandOrders, channelName, payAdapterBase, isForVerifyQueryOrder);
                        break;
                    default:
                        HeLog.d(TAG + " 当前渠道无漏单接口,走我司漏单查询 ");
                        break;
                }
                if (null == missOrder || missOrder.size() == 0) {
                    HeLog.d(TAG + " 渠道漏单查询成功  没有漏单信息 ");

                } else {
                    HeLog.d(TAG + " 渠道漏单查询成功 漏单信息数目为 ： " + missOrder.size());
                }
            } else {
                // The channel query failed; the game is told only when this run is for order
                // verification, and then with result 5 and a null list.
                HeLog.d(TAG + " 渠道漏单查询失败  无需返回结果到游戏");
                if (isForVerifyQueryOrder) {
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_FAILURE, DcStep.HEI_QUERY_ORDER.getStep(), "", "query missorder failure :" + resultCode, "", channelName, true);
                    queryMissOrder(5, null);
                }
            }
        });
    }

    /**
     * 查询漏单,此接口查询漏单无轮询操作
     */
    public void queryMissOrder(Activity activity) {
        // Same as queryMissOrder(activity, false), so a failure or an empty result is not reported
        // to the game.
        queryMissOrder(activity, false);
    }

    /**
     * 查询漏单：当前渠道支持漏单查询时，调用渠道漏单查询接口
     *
     * @param activity
     */
    public void queryMissOrder(Activity activity, boolean isForVerifyQueryOrder) {
        // Uses the builder's channel, not a payment's channel. If that channel has no adapter or
        // its adapter has no missed-order query, nothing runs and the listener is never called.
        String channelName = HeSDKBuilder.getInstance().getChannelName();
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (null != channelAdapterBase && channelAdapterBase.getPayAdapter().hasQueryMissOrder()) {
            HeLog.d(TAG + "当前渠道支持漏单查询  使用渠道漏单查询接口");
            if (isForVerifyQueryOrder) {
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER, DcStep.HEI_QUERY_ORDER.getStep(), "", "", "", channelName, true);
            }
            queryChannelMissOrder(activity, channelName, isForVerifyQueryOrder);
        }
    }

    /**
     * 查询订单支付状态。
     */
    private void queryOrderState(final Activity activity, final String orderID, final PaymentInfo paymentInfo) {
        // Native payment form of the poll: analytics before steps are logged and no callback is
        // attached.
        queryOrderState(activity, orderID, paymentInfo, false, null);
    }

    /**
     * Asks the server for the state of one order. Success settles the payment at once; other
     * answers either poll again every PERIOD or decode the returned status into a failure for the
     * game.
     */
    private void queryOrderState(final Activity activity, final String orderID, final PaymentInfo paymentInfo, boolean isWebPay, HeSDKNetCallback callback) {
        // Raised before the request, so the first call in a sequence counts as 1; the callers
        // reset it to 0 before starting.
        queryRetryCount++;
        Parameter params = new Parameter();
        params.add("orderIds", orderID);
        params.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        // Web payment polls repeatedly, so the before step of the pay result is not logged for it.
        if (!isWebPay) {
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_RESULT.getBefore(), orderID, "comfirm  orderPayState ", paymentInfo.getGoodsId());
        }
        long requestTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_CHECK_ORDER.getBefore(), paymentInfo.getGoodsId(), orderID, 0);
        HeSDKPaymentHelper.getInstance().queryOrderState(activity, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String queryResult) {
                HeLog.d(TAG + " query queryOrderState , queryResult = " + queryResult);
                // A successful query settles the payment with code 1; the optional callback then
                // gets SUCCESS with an empty string.
                if (resultCode == ResultCode.SUCCESS) {
                    purchased(1, HeiErrorCode.PAYMENT_HEI_SUCCESS, orderID, "支付成功", paymentInfo);
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm success", paymentInfo.getGoodsId());
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_CHECK_ORDER.getAfter(), paymentInfo.getGoodsId(), orderID, requestTime);
                    if (null != callback) {
                        callback.onResult(ResultCode.SUCCESS, "");
                    }
                } else {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_CHECK_ORDER.getAfter(), paymentInfo.getGoodsId(), orderID, requestTime);
                    // 游戏服务器失败或网页支付时轮询查询，超过次数后返回结果
                    if (resultCode == ResultCode.GAME_SERVER_FAILURE || isWebPay) {
                        if (queryRetryCount > STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT) {
                            // The callback gets the raw result before the listener is told, so the
                            // adapter sees the last status even when the game hears a failure.
                            if (null != callback) {
                                callback.onResult(resultCode, queryResult);
                            }
                            // queryResult is the server's order status code: "1" add-coin failure,
                            // "8" fraud, "16" cancelled, "0" not yet verified; any other value
                            // becomes PAYMENT_UNKNOWN.
                            switch (queryResult) {
                                case "1":
                                    //加币失败
                                    HeLog.d(TAG + " 当前订单状态为加币失败 ");
                                    purchased(0, HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, paymentInfo.getOrderId(), "服务端确认成功，加币失败", paymentInfo);
                                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, add coin failed ", paymentInfo.getGoodsId());
                                    break;
                                case "8":
                                    HeLog.d(TAG + " 当前订单状态为欺诈订单 ");
                                    purchased(0, HeiErrorCode.PAYMENT_HEI_FRAUD, paymentInfo.getOrderId(), "服务端验证订单失败", paymentInfo);
                                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, order status is fraud ", paymentInfo.getGoodsId());
                                    break;
                                case "16":
                                    HeLog.d(TAG + " 当前订单状态为取消 ");
                                    purchased(0, HeiErrorCode.PAYMENT_HEI_CANCELLED, paymentInfo.getOrderId(), "服务端确认失败，订单已取消", paymentInfo);
                                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, Order status is cancelled ", paymentInfo.getGoodsId());
                                    break;
                                case "0":
                                    HeLog.d(TAG + " 当前订单状态为初始化状态 ");
                                    purchased(0, HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, paymentInfo.getOrderId(), "服务端订单状态为0，未做服务端订单验证", paymentInfo);
                                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, order status has not changed ", paymentInfo.getGoodsId());
                                    break;
                                default:
                                    HeLog.d(TAG + " 订单查询失败，出现未知错误 ");
                                    purchased(0, HeiErrorCode.PAYMENT_UNKNOWN, paymentInfo.getOrderId(), "未知错误,服务器超时或出现异常", paymentInfo);
                                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "unKnow error or timeout ", paymentInfo.getGoodsId());
                                    break;
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryOrderState(activity, orderID, paymentInfo, isWebPay, callback);
                                }
                            }, PERIOD);
                        }
                    } else {
                        // Other failure codes outside web-pay mode settle at once with the same
                        // status decoding and no retry.
                        if (null != callback) {
                            callback.onResult(resultCode, queryResult);
                        }
                        switch (queryResult) {
                            case "1":
                                //加币失败
                                HeLog.d(TAG + " 当前订单状态为加币失败 ");
                                purchased(0, HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, paymentInfo.getOrderId(), "服务端确认成功，加币失败", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, add coin failed ", paymentInfo.getGoodsId());
                                break;
                            case "8":
                                HeLog.d(TAG + " 当前订单状态为欺诈订单 ");
                                purchased(0, HeiErrorCode.PAYMENT_HEI_FRAUD, paymentInfo.getOrderId(), "服务端验证订单失败", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, order status is fraud ", paymentInfo.getGoodsId());
                                break;
                            case "16":
                                HeLog.d(TAG + " 当前订单状态为取消 ");
                                purchased(0, HeiErrorCode.PAYMENT_HEI_CANCELLED, paymentInfo.getOrderId(), "服务端确认失败，订单已取消", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, Order status is cancelled ", paymentInfo.getGoodsId());
                                break;
                            case "0":
                                HeLog.d(TAG + " 当前订单状态为初始化状态 ");
                                purchased(0, HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, paymentInfo.getOrderId(), "服务端订单状态为0，未做服务端订单验证", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment comfirm failed, order status has not changed ", paymentInfo.getGoodsId());
                                break;
                            default:
                                HeLog.d(TAG + " 订单查询失败，出现未知错误 ");
                                purchased(0, HeiErrorCode.PAYMENT_UNKNOWN, paymentInfo.getOrderId(), "未知错误,服务器超时或出现异常", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "unKnow error or timeout ", paymentInfo.getGoodsId());
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Decodes the status from a QR payment with the same status codes as queryOrderState, plus
     * "2", which here means success with code 1; the analytics step name is given as a literal
     * string.
     */
    private void qrPayOrderState(String queryResult, final String orderID, final PaymentInfo paymentInfo) {
        switch (queryResult) {
            case "1":
                //加币失败
                HeLog.d(TAG + " 当前订单状态为加币失败 ");
                purchased(0, HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, paymentInfo.getOrderId(), "服务端确认成功，加币失败", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, "hei_pay_result", orderID, "hei payment comfirm failed, add coin failed ", paymentInfo.getGoodsId());
                break;
            case "2":
                purchased(1, HeiErrorCode.PAYMENT_HEI_SUCCESS, orderID, "支付成功", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SUCCESS, "hei_pay_result", orderID, "hei payment comfirm success", paymentInfo.getGoodsId());
                break;
            case "8":
                HeLog.d(TAG + " 当前订单状态为欺诈订单 ");
                purchased(0, HeiErrorCode.PAYMENT_HEI_FRAUD, paymentInfo.getOrderId(), "服务端验证订单失败", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, "hei_pay_result", orderID, "hei payment comfirm failed, order status is fraud ", paymentInfo.getGoodsId());
                break;
            case "16":
                HeLog.d(TAG + " 当前订单状态为取消 ");
                purchased(0, HeiErrorCode.PAYMENT_HEI_CANCELLED, paymentInfo.getOrderId(), "服务端确认失败，订单已取消", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, "hei_pay_result", orderID, "hei payment comfirm failed, Order status is cancelled ", paymentInfo.getGoodsId());
                break;
            case "0":
                HeLog.d(TAG + " 当前订单状态为初始化状态 ");
                purchased(0, HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, paymentInfo.getOrderId(), "服务端订单状态为0，未做服务端订单验证", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, "hei_pay_result", orderID, "hei payment comfirm failed, order status has not changed ", paymentInfo.getGoodsId());
                break;
            default:
                HeLog.d(TAG + " 订单查询失败，出现未知错误 ");
                purchased(0, HeiErrorCode.PAYMENT_UNKNOWN, paymentInfo.getOrderId(), "未知错误,服务器超时或出现异常", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, "hei_pay_result", orderID, "unKnow error or timeout ", paymentInfo.getGoodsId());
                break;
        }
    }

    /**
     * 将渠道查询到的漏单交给服务器确认，确认结果通过 queryMissOrder 回调给游戏
     */
    private void confirmOrderByGts(final Activity activity, final List<PaymentInfo> products, final String channelName, final PayAdapterBase payAdapterBase, final boolean isForVerifyQueryOrder) {
        // Sends purchases found by a channel query to the server in one validation request,
        // consumes the accepted ones, and returns the confirmed orders to the game with
        // queryMissOrder(1, list).
        HeLog.d(TAG + " confirmOrderByGts  call ...");
        // With nothing to confirm, the game hears result 5 only during verification; otherwise the
        // method returns silently.
        if (products == null || products.isEmpty()) {
            HeLog.d(TAG + " confirmOrderByGts  products is null or empty");
            if (isForVerifyQueryOrder) {
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_NOT_ORDER, DcStep.HEI_QUERY_ORDER.getStep(), "", "query missorder success, but not orders", "", channelName, true);
                queryMissOrder(5, null);
            }
            return;
        }
        Parameter verifyPar = getVerifyPar(activity, channelName);
        JSONArray array = new JSONArray();
        StringBuilder signatures = new StringBuilder();
        StringBuilder orderIds = new StringBuilder();
        // The three request fields stay in the same order, one entry per product: for orders A and
        // B, orderIds is "A,B", signatures follow the same order and purchaseDatas is a JSON array
        // of the two original JSON strings.
        for (int i = 0; i < products.size(); i++) {
            PaymentInfo info = products.get(i);
            array.put(info.getOriginalJson());
            orderIds.append(info.getOrderId());
            signatures.append(info.getSignature());
            if (i != products.size() - 1) {
                orderIds.append(",");
                signatures.append(",");
            }
        }
        verifyPar.add("purchaseDatas", array.toString());
        verifyPar.add("dataSignatures", signatures.toString());
        verifyPar.add("orderIds", orderIds.toString());
        final long requestTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_ORDER.getBefore(), "", orderIds.toString(), channelName, isForVerifyQueryOrder, 0);
        HeSDKPaymentHelper.getInstance().netValidateOrder(activity, verifyPar, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                HeLog.d(TAG + " confirmOrderByGts msg : " + msg + ", result code " + resultCode);
                List<PaymentInfo> info = new ArrayList<>();
                // An empty body counts as a failure even with SUCCESS, because there is nothing to
                // parse.
                if (ResultCode.SUCCESS == resultCode && !TextUtils.isEmpty(msg)) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_ORDER.getAfter(), "", orderIds.toString(), channelName, isForVerifyQueryOrder, requestTime);
                    StringBuilder successOrderIds = new StringBuilder();
                    StringBuilder price = new StringBuilder();
                    StringBuilder currency = new StringBuilder();
                    try {
                        JSONArray array = new JSONArray(msg);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String orderPayState = object.optString("orderPayState");
                            String subOrderPayState = object.optString("subOrderPayState");
                            // Only orders whose subOrderPayState is SUCCESS are returned to the
                            // game. Price and currency come from the local config only when the
                            // adapter's getPaymentConfig is true; otherwise the PaymentInfo has
                            // just the server fields.
                            if ("SUCCESS".equals(subOrderPayState)) {
                                PaymentInfo paymentInfo = getPaymentInfo(activity, object);
                                ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
                                if (null != channelAdapterBase && channelAdapterBase.getPaymentConfig()) {
                                    PaymentInfo paymentConfigInfo = PaymentConfigManager.getInstance().getPaymentInfo(channelName, paymentInfo.getGoodsId());
                                    paymentInfo.setPrice(paymentConfigInfo.getPrice());
                                    paymentInfo.setSku(paymentConfigInfo.getSku());
                                    paymentInfo.setSkuType(paymentConfigInfo.getSkuType());
                                    paymentInfo.setCurrency(paymentConfigInfo.getCurrency());
                                    successOrderIds.append(paymentInfo.getOrderId());
                                    price.append(paymentInfo.getPrice());
                                    currency.append(paymentInfo.getCurrency());
                                    if (i != array.length() - 1) {
                                        successOrderIds.append(",");
                                        price.append(",");
                                        currency.append(",");
                                    }
                                    // The purchase event uses the configured price and currency,
                                    // so it is sent only on the config branch.
                                    HeSDKEventHelper.getInstance().onPurchaseEventUpdate(activity, paymentConfigInfo.getPrice(), paymentConfigInfo.getCurrency());
                                }
                                info.add(paymentInfo);
                            }
                            // Consumption follows orderPayState, separately from the sub-state
                            // above, and passes the whole response for each accepted entry.
                            if ("SUCCESS".equals(orderPayState)) {
                                payAdapterBase.savePaymentMsg(activity, msg);
                                HeLog.d(TAG, "confirmOrderByGts onResult: consumeAsync");
                                payAdapterBase.consumeAsync(activity, msg);
                            }
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG + "confirmOrderByGts failed: " + e.getMessage());
                        e.printStackTrace();
                    }
                    if (info.size() != 0) {
                        // When no config-enriched ids were gathered, the analytics event falls
                        // back to every id that was sent for confirmation.
                        String orderIDs = TextUtils.isEmpty(successOrderIds) ? orderIds.toString() : successOrderIds.toString();
                        HashMap<String, String> extPair = new HashMap<>();
                        extPair.put("price", price.toString());
                        extPair.put("currecny", currency.toString());
                        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS, DcStep.HEI_QUERY_ORDER.getStep(), orderIDs, "query missorder success" + "," +
                                "send to game :" + array.toString(), "", channelName, isForVerifyQueryOrder, extPair);
                        queryMissOrder(1, info);
                    } else {
                        HeLog.d(TAG + " confirmOrderByGts 没有验证成功的订单");
                        if (isForVerifyQueryOrder) {
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_VERIFY_NOT_ORDER, DcStep.HEI_QUERY_ORDER.getStep(), orderIds.toString(), "query missorder success" + "," +
                                    "no successful verification order", "", channelName, true);
                            queryMissOrder(5, null);
                        }
                    }
                } else {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), "", orderIds.toString(), channelName, isForVerifyQueryOrder, requestTime);
                    if (isForVerifyQueryOrder) {
                        queryMissOrder(5, null);
                    }
                }
            }
        });
    }

    /**
     * Builds a PaymentInfo from one server order object. Missing fields become defaults: optLong
     * gives 0, so a missing orderId becomes "0", and optString gives "".
     */
    private PaymentInfo getPaymentInfo(Activity activity, JSONObject jsonObject) {
        PaymentInfo info = new PaymentInfo();
        HeLog.d(TAG + " getExpiresTime call ..." + jsonObject.toString());
        long orderId = jsonObject.optLong("orderId");
        String goodsId = jsonObject.optString("goodsId");
        String purchaseUid = jsonObject.optString("purchaseUid");
        String paymentExtend = jsonObject.optString("paymentExtend");
        try {
            // paymentExtend is a JSON string with expiry time, auto-renew flag and purchase token.
            // If it is not valid JSON, the exception skips the setters below, so the returned info
            // has no order id or goods id.
            if (!TextUtils.isEmpty(paymentExtend)) {
                JSONObject object = new JSONObject(paymentExtend);
                long expiryMillis = object.optLong("expiryMillis");
                HeLog.d(TAG + "当前商品过期时间 ： " + expiryMillis);
                boolean isAutoRenew = object.optBoolean("autoRenew");
                String purchaseToken = object.optString("purchaseToken");
                info.setExpiresTime(expiryMillis);
                info.setAutoRenewing(isAutoRenew);
                info.setPurchaseToken(purchaseToken);
            }
            info.setOrderId(orderId + "");
            info.setGoodsId(goodsId);
            info.setExtras(paymentExtend);
            info.setPurchaseUid(purchaseUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 续期订阅刷新结束时间
     */
    private void refreshSubsPayInfo(Activity activity, List<PaymentInfo> products, String channelName, boolean isForVerifyQueryOrder) {
        // Asks the server for up-to-date expiry data on acknowledged subscriptions and returns the
        // results to the game through queryMissOrder(1, list).
        HeLog.d(TAG + " refreshSubsPayInfo call ...");
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER, "hei_refresh_subs", "", "", "");
        long refreshPreTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_GETINFO.getBefore(), "", "", 0);
        Parameter verifyPar = getVerifyPar(activity, channelName);
        StringBuilder channelOrderIds = new StringBuilder();
        StringBuilder orderIds = new StringBuilder();
        StringBuilder skus = new StringBuilder();
        StringBuilder purchaseTokens = new StringBuilder();
        // Products with a channel order id are sent by id; the rest by sku and purchase token.
        for (int i = 0; i < products.size(); i++) {
            PaymentInfo info = products.get(i);
            if (!TextUtils.isEmpty(info.getChannelOrderId())) {
                channelOrderIds.append(info.getChannelOrderId());
                orderIds.append(info.getOrderId());
                if (i != products.size() - 1) {
                    channelOrderIds.append(",");
                    orderIds.append(",");
                }
            } else {
                skus.append(info.getSku());
                purchaseTokens.append(info.getPurchaseToken());
                if (i != products.size() - 1) {
                    skus.append(",");
                    purchaseTokens.append(",");
                }
            }
        }
        // Only one group is sent: if any product had a channel order id, the sku and token group
        // is dropped from the request.
        if (!TextUtils.isEmpty(channelOrderIds.toString())) {
            verifyPar.add("channelOrderIds", channelOrderIds.toString());
            verifyPar.add("orderIds", orderIds.toString());
        } else {
            verifyPar.add("skus", skus.toString());
            verifyPar.add("purchaseTokens", purchaseTokens.toString());
        }
        HeSDKPaymentHelper.getInstance().getInfoEspriseTime(activity, verifyPar, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                HeLog.d(TAG + " refreshSubsPayInfo msg : " + msg);
                if (ResultCode.SUCCESS == resultCode) {
                    List<PaymentInfo> info = new ArrayList<>();
                    dcPaymentRequest(HeiErrorCode.PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS, DcStep.HEI_PAY_GETINFO.getAfter(), "", "", refreshPreTime);
                    try {
                        JSONArray array = new JSONArray(msg);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            PaymentInfo paymentInfo = getPaymentInfo(activity, object);
                            // Price, sku and currency come from the local config for each goodsId
                            // returned, so this code expects every returned goodsId to be in the
                            // config.
                            PaymentInfo paymentConfigInfo = PaymentConfigManager.getInstance().getPaymentInfo(channelName, paymentInfo.getGoodsId());
                            paymentInfo.setPrice(paymentConfigInfo.getPrice());
                            paymentInfo.setSku(paymentConfigInfo.getSku());
                            paymentInfo.setSkuType(paymentConfigInfo.getSkuType());
                            paymentInfo.setCurrency(paymentConfigInfo.getCurrency());
                            info.add(paymentInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS, "hei_refresh_subs", "", "", "");
                    // Result 1 is sent even when the list is empty or parsing stopped early; a
                    // failed request only logs, and the game is not told.
                    queryMissOrder(1, info);
                } else {
                    HeLog.d(TAG + " refreshSubsPayInfo failed ");
                }
            }
        });
    }

    /**
     * 获取内部支付查询接口关键信息
     */
    private Parameter getVerifyPar(Activity activity, String channelName) {
        // Common identity parameters for the validation and subscription requests; callers add
        // their own fields to the returned object.
        Parameter params = new Parameter();
        params.add("serverId", HeSDKUserInfoManager.getInstance().getUser().getGameServerId());
        params.add("zoneId", HeSDKUserInfoManager.getInstance().getUser().getGameZoneId());
        params.add("udid", UDIDUtils.getAndroidId(activity));
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("channelName", channelName);
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        return params;
    }

    /**
     * 取消支付
     *
     * @param activity 上下文
     * @param orderId  订单ID
     */
    public void cancelOrderByGts(Activity activity, final String orderId, String channelName, String channelAppId) {
        // Tells the server that the user cancelled the order; the outcome only goes to analytics,
        // and the game was already told by the caller.
        HeLog.d(TAG + " cancelOrderByGts call ...");
        Parameter params = new Parameter();
        params.add("orderId", orderId);
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("channelName", channelName);
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        if (!TextUtils.isEmpty(channelAppId)) {
            params.add("channelAppId", channelAppId);
        }
        // The returned time is the start point, so the after step records how long the cancel
        // request took.
        final long requestTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_CANCEL_ORDER.getBefore(), "", orderId, 0);
        HeSDKPaymentHelper.getInstance().cancelOrders(activity, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                if (ResultCode.SUCCESS != resultCode) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_CANCEL_ORDER.getAfter(), "", orderId, requestTime);
                    return;
                }
                dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_CANCEL_ORDER.getAfter(), "", orderId, requestTime);
            }
        });
    }

    /**
     * 上报支付失败的订单
     *
     * @param activity 上下文
     * @param orderId  订单ID
     */
    public void failedOrderByGts(Activity activity, final String orderId, String channelName, String channelAppId) {
        // Tells the server that the channel payment failed; like the cancel report, the result
        // only goes to analytics.
        HeLog.d(TAG + " faildOrderByGts call ...");
        Parameter params = new Parameter();
        params.add("orderId", orderId);
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("channelName", channelName);
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        if (!TextUtils.isEmpty(channelAppId)) {
            params.add("channelAppId", channelAppId);
        }
        final long requestTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_FAILED_ORDER.getBefore(), "", orderId, 0);
        HeSDKPaymentHelper.getInstance().failedOrders(activity, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                if (ResultCode.SUCCESS != resultCode) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_FAILED_ORDER.getAfter(), "", orderId, requestTime);
                    return;
                }
                dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_FAILED_ORDER.getAfter(), "", orderId, requestTime);
            }
        });
    }

    /**
     * 下单。
     *
     * @param activity  上下文
     * @param payInfo   支付参数
     * @param payType   支付类型
     * @param userInfo  下单用户信息（用于校验）
     * @param oriCurrency 原始币种
     * @param oriPrice 原价
     * @param orderSign 订单签名信息
     * @param callback  下单回调
     */
    private void createOrderByGts(Activity activity, PayAdapterBase payAdapterBase, PaymentInfo payInfo, String payType, UserInfo userInfo, String oriPrice, String oriCurrency, String orderSign, HeSDKCreatOrderCallback callback) {
        // Builds the order request and picks the endpoint: the HE channel uses createOrder3;
        // otherwise a non-empty orderSign or the googleplay channel uses createOrder2, and any
        // other channel uses createOrder. All three get the same header parameters and the
        // builder's iv and secret.
        HeLog.d(TAG + " placeOrderByGts call ...");
        Parameter params = new Parameter();
        HashMap<String, String> extra = new HashMap<>();
        // A null adapter (edition payments and external orders) sends no adapter extras and no
        // channelAppId.
        if (null != payAdapterBase) {
            extra = payAdapterBase.createOrderExtra(payInfo, userInfo);
            if (!TextUtils.isEmpty(payAdapterBase.getChannelAppId())) {
                params.add("channelAppId", payAdapterBase.getChannelAppId());
            }
        }
        // An empty currency becomes CNY, both in the request and in the signature, so the server
        // must check the signature against the same default.
        String currency = TextUtils.isEmpty(payInfo.getCurrency()) ? "CNY" : payInfo.getCurrency();
        String itemId = payInfo.getGoodsId();
        String price = payInfo.getPrice();
        String key = "YOUR_ORDER_SIGN_KEY";
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("channelName", payType);
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        params.add("goodsId", itemId);
        params.add("goodsName", payInfo.getName());
        params.add("price", price);
        params.add("currency", currency);
        String country = LocaleUtils.getCurrentLocale(activity).getCountry();
        // The country comes from the device locale, or from the builder if the locale has none.
        params.add("location", TextUtils.isEmpty(country) ? HeSDKBuilder.getInstance().getCountry() : country);
        params.add("language", TextUtils.isEmpty(HeSDKBuilder.getInstance().getLang()) ? LocaleUtils.getCurrentLocale(activity).getLanguage() : HeSDKBuilder.getInstance().getLang());
        params.add("gameName", SysUtils.getAppName(activity));
        params.add("gameVersion", SysUtils.getVersionName(activity));
        params.add("dcSessionId", GspMetaInfo.getInstance().getSessionUuid());
        params.add("level", userInfo.getLevel());
        params.add("packageName", SysUtils.getPackageName(activity));
        params.add("gameEnv", "android");
        params.add("clientType", SysUtils.getPhoneVersion());
        params.add("clientSystemVersion", SysUtils.getOsVersion());
        params.add("seqId", "" + GspMetaInfo.getInstance().getSeq_id());
        params.add("zoneId", HeSDKUserInfoManager.getInstance().getUser().getGameZoneId());
        params.add("serverId", HeSDKUserInfoManager.getInstance().getUser().getGameServerId());
        // 游戏设置的透传参数
        params.add("gameExtend", payInfo.getDeveloperPayload());
        params.add("notifyId", payInfo.getNotifyId());
        params.add("udid", UDIDUtils.getAndroidId(activity));
        params.add("subPlatform", GspMetaInfo.getInstance().getApkCommentSubPlatform());
        params.add("adChannel", GspMetaInfo.getInstance().getApkCommentChannelId());
        params.add("version", "1");
        long now = System.currentTimeMillis();
        params.add("timestamp", "" + now);
        params.add("gameAddCoinHeader", payInfo.getGameHeaderPayload());
        params.add("clientTimezone", "" + GspMetaInfo.getInstance().getTimeZone());
        params.add("clientTime", "" + GspMetaInfo.getInstance().getClientTime());
        params.add("oriPrice", oriPrice);
        params.add("oriCurrency", oriCurrency);
        params.add("sdkUid", HeSDKUserInfoManager.getInstance().getUser().getSdkUid());
        String channelUid = HeSDKUserInfoManager.getInstance().getUser().getChannelUid();
        String loginType = HeSDKUserInfoManager.getInstance().getUser().getFrom();
        params.add("openId", TextUtils.isEmpty(channelUid) ? "" : channelUid);
        params.add("loginType", TextUtils.isEmpty(loginType) ? "" : loginType);
        // The signature is the upper-case MD5 of goodsId, currency, price and the key joined with
        // no separator; for goodsId "g1", currency "USD" and price "0.99" the input begins
        // "g1USD0.99" followed by the key.
        params.add("sign", MD5EncodeUtil.MD5Encode(itemId + currency + price + key).toUpperCase());
        // Adapter extras are added after the signed fields, so they are not part of the signature.
        if (null != extra && extra.size() != 0) {
            Iterator iterator = extra.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                params.add(entry.getKey(), entry.getValue());
                HeLog.d(TAG + " verifyOrderByGts, getVerifyOrderExtra  Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }
        // Header values identify the device, app, pay channel, game version and platform to the
        // order endpoint.
        Parameter headParams = new Parameter();
        headParams.add("sdk-udid", UDIDUtils.getAndroidId(activity));
        headParams.add("sdk-appid", HeSDKBuilder.getInstance().getAppId());
        headParams.add("sdk-channelname", HeSDKBuilder.getInstance().getPayChannelName());
        headParams.add("sdk-gameversion", SysUtils.getVersionName(activity));
        headParams.add("sdk-platform", HeSDKBuilder.getInstance().getDcPlatform());
        if (CHANNEL_HE.equals(payType)) {
            // 国服节点为1，其他节点为0
            if ("CN".equals(HeSDKBuilder.getInstance().getServerNode())) {
                params.add("hePayType", "1");
            } else {
                params.add("hePayType", "0");
                if (HeLoginChannel.email.name().equals(loginType)) {
                    params.add("email", HeSDKUserInfoManager.getInstance().getUser().getUnionid());
                }
            }
            params.add("gameSessionId", payInfo.getGamePaySessionId());
            params.add("sdkSessionId", payInfo.getSdkPaySessionId());
            params.add("gameOrderId", payInfo.getGameOrderId());
            params.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
            params.add("orderSource", "android");
            // A stored userIp is preferred; only when none is stored is the device address read
            // from the network.
            String userIp = HeSharedPreferences.getString(activity, "userIp");
            if (TextUtils.isEmpty(userIp)) {
                userIp = NetworkUtils.getIpAddress(activity);
                params.add("userIp", userIp);
            } else {
                params.add("userIp", userIp);
            }
            params.add("gameVersionCode", String.valueOf(SysUtils.getVersionCode(activity)));
            params.add("orderSign", orderSign);
            params.add("simulator", "" +  SysUtils.checkAndroidEmulator());// 是否为模拟器
            // The web extension is a fixed JSON string sent with every HE order.
            params.add("webExtend", "{\"delay_prepay\":\"true\"}");
            HeSDKPaymentHelper.getInstance().createOrder3(activity, headParams, params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
        } else {
            // A non-empty orderSign is added to the request and sends it to createOrder2, whatever
            // the channel.
            if (!TextUtils.isEmpty(orderSign)) {
                params.add("orderSign", orderSign);
                HeSDKPaymentHelper.getInstance().createOrder2(activity, headParams, params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
            } else if (CHANNEL_GOOGLE_PLAY.equals(payType)) {
                HeSDKPaymentHelper.getInstance().createOrder2(activity, headParams, params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
            } else {
                HeSDKPaymentHelper.getInstance().createOrder(activity, headParams, params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
            }
        }

    }

    /**
     * Maps the server's subOrderPayState text to an error code for the game; unknown values,
     * including an empty string, stay PAYMENT_HEI_FAILURE. The analytics event is sent with an
     * empty goodsId.
     */
    private void paymentFailedStatus(String status, String message, String orderId, PaymentInfo paymentInfo) {
        HeiErrorCode errorCode = HeiErrorCode.PAYMENT_HEI_FAILURE;
        switch (status) {
            case "ADD_COIN_ERROR":
                //加币失败
                errorCode = HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR;
                break;
            case "CONSUME_ERROR":
                //消耗失败
                errorCode = HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR;
                break;
            case "CANCELLED":
                //订单取消
                errorCode = HeiErrorCode.PAYMENT_HEI_CANCELLED;
                break;
            case "FRAUD":
                //欺诈订单
                errorCode = HeiErrorCode.PAYMENT_HEI_FRAUD;
                break;
            case "DUPLICATE_CHANNEL_ORDER_ID":
                //渠道订单号重复
                errorCode = HeiErrorCode.PAYMENT_HEI_DUPLICATE_CHANNEL_ORDER_ID;
                break;
        }
        purchased(0, errorCode, orderId, "verifyOrder failed    ResultMsg ： " + message, paymentInfo);
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(errorCode, "hei_pay_result", orderId, message, "");
    }

    /**
     * 将渠道返回的错误码转换为支付错误码
     */
    private void paymentChannelFailedStatus(int status, String message, String orderId, PaymentInfo paymentInfo) {
        HeiErrorCode errorCode = HeiErrorCode.PAYMENT_CHANNEL_ERROR;

        switch (status) {
            case 202:
            case 60005:
                errorCode = HeiErrorCode.PAYMENT_NETWORK_ERROR;
                break;
            case 1530:
            case 60001:
                errorCode = HeiErrorCode.PAYMENT_PARAMS_ERROR;
                break;
            case 60020:
                errorCode = HeiErrorCode.PAYMENT_PLUGI_UNINSTALL;
                break;
            case 60050:
                errorCode = HeiErrorCode.PAYMENT_NEED_LOGIN;
                break;
            case 216:
                errorCode = HeiErrorCode.PAYMENT_CONNECT_ERROR;
                break;
            case 217:
                errorCode = HeiErrorCode.PAYMENT_CHANNEL_UNKNOWN;
                break;
            case 1525:
            case 60006:
                errorCode = HeiErrorCode.PAYMENT_NOT_MATCH;
                break;
            case 1526:
                errorCode = HeiErrorCode.PAYMENT_APPID_ERROR;
                break;
            case 211:
                errorCode = HeiErrorCode.PAYMENT_TRYAGAIN;
                break;
            case 212:
                errorCode = HeiErrorCode.PAYMENT_SDK_VARIFY;
                break;
            case 213:
                errorCode = HeiErrorCode.PAYMENT_UNINSTALL_WECHAT;
                break;
            case 214:
                errorCode = HeiErrorCode.PAYMENT_UNINSTALL_ALIPAY;
                break;
            case 60002:
                errorCode = HeiErrorCode.PAYMENT_NOT_ACTIVATED;
                break;
            case 60003:
            case 60007:
                errorCode = HeiErrorCode.PAYMENT_PRODUCT_INVALID;
                break;
            case 60004:
                errorCode = HeiErrorCode.PAYMENT_CALLS_FREQUENT;
                break;
            case 60054:
                errorCode = HeiErrorCode.PAYMENT_UNSUPPORT;
                break;
            case 60055:
                errorCode = HeiErrorCode.PAYMENT_NOT_ACCEPT_AGREEMENT;
                break;
            case 60056:
                errorCode = HeiErrorCode.PAYMENT_HIGH_RISK_OPERATIONS;
                break;
            case 60057:
                errorCode = HeiErrorCode.PAYMENT_CHANNEL_SERVER_ERROR;
                break;
            default:
                break;
        }
        purchased(0, errorCode, orderId, message, paymentInfo);
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(errorCode, "payment_result_fail", orderId, "ChannelPayment failed:" + message, paymentInfo.getGoodsId());
    }

    /**
     * All payment results leave the class here; final, so every path forwards to the listener set
     * by init, or is dropped when none is set.
     */
    @Override
    public final void purchased(int code, HeiErrorCode errorCode, String orderId, String errMsg, PaymentInfo paymentInfo) {
        if (null != listener) {
            listener.purchased(code, errorCode, orderId, errMsg, paymentInfo);
        }
    }

    @Override
    public final void queryAllProductInfo(int result, List<PaymentInfo> price) {
        if (null != listener) {
            listener.queryAllProductInfo(result, price);
        }
    }

    @Override
    public final void queryMissOrder(int result, List<PaymentInfo> productInfo) {
        if (null != listener) {
            listener.queryMissOrder(result, productInfo);
        }
    }

    @Override
    public final void queryPurchaseHistoryAsync(int result, List<PaymentInfo> productInfo) {
        if (null != listener) {
            listener.queryPurchaseHistoryAsync(result, productInfo);
        }
    }

    /**
     * Uses the builder's pay channel name and a false verification flag; the payType argument is
     * not passed on.
     */
    private long dcPaymentRequest(HeiErrorCode errorCode, String step, String goodsId, String orderId,
                                  String payType, long duration) {
        return dcPaymentRequest(errorCode, step, goodsId, orderId,
                HeSDKBuilder.getInstance().getPayChannelName(), false, duration);
    }

    /**
     * Short form: the builder's pay channel name, no verification flag and no extras.
     */
    private long dcPaymentRequest(HeiErrorCode errorCode, String step, String goodsId, String orderId,
                                  long duration) {
        return dcPaymentRequest(errorCode, step, goodsId, orderId,
                HeSDKBuilder.getInstance().getPayChannelName(), duration);
    }


    /**
     * Adds an empty extras map and forwards to the full form.
     */
    private long dcPaymentRequest(HeiErrorCode errorCode, String step, String goodsId, String orderId,
                                  String payType, boolean isForVerifyQueryOrderStatus, long duration) {
        return dcPaymentRequest(errorCode, step, goodsId, orderId, payType, isForVerifyQueryOrderStatus, duration, new HashMap<>());
    }

    /**
     * Records one analytics point and returns its timestamp. A positive duration is read as an
     * earlier start time: a before call returning 1000 and an after call at 1350 given 1000
     * records 350 ms, while 0 records 0.
     */
    private long dcPaymentRequest(HeiErrorCode errorCode, String step, String goodsId, String orderId,
                                  String payType, boolean isForVerifyQueryOrderStatus, long duration, Map<String, String> extPair) {
        long now = System.currentTimeMillis();
        long dur = duration > 0 ? (now - duration) : 0;
        HeSDKAnalyticHelper.getInstance().dcPayment(errorCode.getValue(), step, orderId, "",
                goodsId, payType, isForVerifyQueryOrderStatus, now, dur, extPair);
        return now;
    }

    /**
     * 为外部商品批量创建订单，全部处理完成后回调成功的订单
     *
     * @param activity
     * @param packetList
     * @param channelName
     * @param callback
     */
    public void createExternalOrderAsync(Activity activity, List<PaymentInfo> packetList, String channelName,
                                         ChannelSDKRequestProductCallback callback) {
        // Creates one server order per external product, all at once, and calls the callback once
        // after every product has finished, whether it succeeded, failed or was skipped.
        HeLog.d(TAG + "createExternalOrderAsync called for external product");

        try {
            // 参数空值检查
            if (packetList == null || packetList.isEmpty()) {
                HeLog.e(TAG + "Invalid paymentInfoList data");
                callback.onResult(0, null);
                return;
            }

            // 渠道名称检查
            if (TextUtils.isEmpty(channelName)) {
                HeLog.e(TAG + "Channel code is empty");
                callback.onResult(0, null);
                return;
            }

            // 回调检查
            if (callback == null) {
                HeLog.e(TAG + "Callback is null");
                return;
            }

            HeLog.d(TAG + "Creating external orders for " + packetList.size() + " products");

            // 获取用户信息
            final UserInfo user = HeSDKUserInfoManager.getInstance().getUser();
            if (user == null) {
                HeLog.e(TAG + "Channel user is null");
                callback.onResult(0, null);
                return;
            }

            // 统计变量
            final int totalCount = packetList.size();
            final AtomicInteger completedCount = new AtomicInteger(0);
            final List<PaymentInfo> successOrders = Collections.synchronizedList(new ArrayList<>());
            final AtomicBoolean callbackExecuted = new AtomicBoolean(false);

            // 为每个 paymentInfo 创建订单
            for (PaymentInfo paymentInfo : packetList) {
                // 检查 paymentInfo 是否有效
                if (paymentInfo == null || TextUtils.isEmpty(paymentInfo.getSku())) {
                    HeLog.w(TAG + "Skipping invalid paymentInfo");
                    // 仍然计数，避免永远等待
                    if (completedCount.incrementAndGet() == totalCount && callbackExecuted.compareAndSet(false, true)) {
                        finalCallback(callback, successOrders.size(), successOrders, totalCount);
                    }
                    continue;
                }

                HeLog.d(TAG + "Creating external order for sku: " + paymentInfo.getSku());

                // 记录开始时间用于分析
                long startTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN,
                        DcStep.HEI_INIT_ORDERID_REQUEST.getBefore(), paymentInfo.getGoodsId(),
                        paymentInfo.getOrderId(), channelName, 0);

                // 创建订单
                createOrderByGts(activity, null, paymentInfo, channelName, user,
                        paymentInfo.getPrice(), paymentInfo.getCurrency(),
                        null, new HeSDKCreatOrderCallback() {
                            @Override
                            public void onSuccess(String orderID, String msg) {
                                HeLog.d(TAG + "External order created successfully, orderId: " + orderID +
                                        ", sku: " + paymentInfo.getSku());
                                try {
                                    // 分析记录
                                    HeSDKAnalyticHelper.getInstance()
                                            .dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS,
                                                    DcStep.HEI_INIT_ORDERID.getStep(), orderID,
                                                    "payment init orderid success", paymentInfo.getGoodsId(),
                                                    channelName, false);

                                    paymentInfo.setOrderId(orderID);
                                    paymentInfo.setResponse(msg);

                                    dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS,
                                            DcStep.HEI_INIT_ORDERID_REQUEST.getAfter(),
                                            paymentInfo.getGoodsId(), paymentInfo.getOrderId(),
                                            channelName, startTime);

                                    // 收集成功的订单
                                    successOrders.add(paymentInfo);

                                    // 检查是否所有订单处理完毕
                                    int current = completedCount.incrementAndGet();
                                    HeLog.d(TAG + "External order success: " + current + "/" + totalCount);

                                    // Example: three products, one skipped, two created; the
                                    // second creation brings the count to 3 and calls
                                    // finalCallback with both orders.
                                    if (current == totalCount && callbackExecuted.compareAndSet(false, true)) {
                                        finalCallback(callback, successOrders.size(), successOrders, totalCount);
                                    }
                                } catch (Exception e) {
                                    HeLog.e(TAG + "Exception in external order success callback: " + e.getMessage());

                                    // 仍然计数，避免永远等待
                                    if (completedCount.incrementAndGet() == totalCount
                                            && callbackExecuted.compareAndSet(false, true)) {
                                        finalCallback(callback, successOrders.size(), successOrders, totalCount);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String errCode) {
                                HeLog.e(TAG + "External order creation failed for sku: " + paymentInfo.getSku() +
                                        ", error: " + errCode);

                                // 记录失败，但继续处理其他订单
                                int current = completedCount.incrementAndGet();
                                HeLog.d(TAG + "External order failed: " + current + "/" + totalCount);

                                // 分析记录
                                HeSDKAnalyticHelper.getInstance()
                                        .dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE,
                                                DcStep.HEI_INIT_ORDERID.getStep(), "",
                                                "create order failed : " + errCode,
                                                paymentInfo.getGoodsId(), channelName, false);

                                dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE,
                                        DcStep.HEI_INIT_ORDERID_REQUEST.getAfter(),
                                        paymentInfo.getGoodsId(), paymentInfo.getOrderId(),
                                        channelName, startTime);

                                if (current == totalCount && callbackExecuted.compareAndSet(false, true)) {
                                    finalCallback(callback, successOrders.size(), successOrders, totalCount);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            HeLog.e(TAG + "Exception in createExternalOrderAsync: " + e.getMessage());
        }
    }

    // 所有订单处理完成后，有成功的订单时回调给调用方
    private void finalCallback(ChannelSDKRequestProductCallback callback, int successCount,
                               List<PaymentInfo> successOrders, int totalCount) {
        // Result 1 carries the shared success list; when every product failed or was skipped, the
        // callback is never called and only an error is logged.
        if (successCount > 0) {
            callback.onResult(1, successOrders);
            HeLog.d(TAG + "External orders creation completed: " + successCount + "/" + totalCount + " successful");
        } else {
            HeLog.e(TAG + "All external orders creation failed: " + successCount + "/" + totalCount + " successful");
        }
    }
}
