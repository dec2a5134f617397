/*
 * Runs the purchase flow for a game through HeSDKPayHelper. pay rejects calls that come too
 * quickly or without a network, then either starts payment directly or first asks a remote
 * spending-limit check for certain "CN" server cases. goPayment picks which PaymentInfo reaches
 * the helper: it merges the caller's data with a locally cached payment config when the channel
 * adapter asks for one. Every failure is reported through helper.purchased with a HeiErrorCode,
 * and most failures are also sent to HeSDKAnalyticHelper. setListener must be called first so that
 * the helper has a listener to deliver these results to.
 */
package com.misarel.hei.android.open;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKCertHelper;

import org.json.JSONObject;

public class HeSDKPurchase {
    private static final String TAG = "[HeSDKPurchase] ";

    /**
     * Captured once when the class loads; all result reporting in this class goes through this one
     * instance.
     */
    private static HeSDKPayHelper helper = HeSDKPayHelper.getInstance();
    // 记录上一次调用支付接口的时间
    private static long callTime = 0;
    /**
     * Minimum gap in milliseconds between accepted pay calls, compared against callTime.
     */
    private static final long CALLTAME_MAX = 1000;
    /**
     * Holds the price converted to hundredths for the most recent limit query. It is overwritten
     * on every query.
     */
    private static int amount = 0;
    
    /**
     * 1. set global listener
     *
     * @param activity:     the activity of current page
     * @param paythCallback the purchase listener
     */
    public static void setListener(Activity activity, HeSDKPurchaseListener paythCallback) {
        HeLog.d(TAG + "The setListener method is called ...");
        helper.init(activity, paythCallback);
    }
    
    /**
     * 2.  call pay
     *
     * @param activity
     * @param payChannelName the channel name
     * @param paymentInfo    the product information for payment
     * @param oriPrice       the origin price
     * @param oriCurrency    original currency
     * @param orderSign      the order information signature
     */
    public static void pay(Activity activity, String payChannelName, PaymentInfo paymentInfo, String oriPrice, String oriCurrency, String orderSign) {
        // 连续点击控制
        long thisTime = System.currentTimeMillis();
        // Example: an accepted call at t=5000 followed by one at t=5600 gives 600 < 1000, so the
        // second is rejected. A rejected call does not move callTime, so a third call at t=6000
        // passes.
        if (thisTime - callTime < CALLTAME_MAX) {
            helper.purchased(0, HeiErrorCode.PAYMENT_CLICK_TOOQUICK, "", "请勿连续点击,请稍后重试", null);
            return;
        }
        // Stamped before the network check, so a call that then fails for lack of network still
        // blocks a retry within the next second.
        callTime = System.currentTimeMillis();
        if (!NetworkUtils.isConnect(activity)) {
            helper.purchased(0, HeiErrorCode.PAYMENT_NETWORK_ERROR, "", "当前网络不可用", null);
            // The analytic record carries a fixed order id string and the goods id, because no
            // real order exists yet.
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, "hei_init_orderId", "", "network error ", paymentInfo.getGoodsId());
            return;
        }
        // For the "CN" node, the "edition" channel always goes through the spending-limit query,
        // whatever the user's age.
        if ("CN".equals(HeSDKBuilder.getInstance().getServerNode()) && "edition".equals(payChannelName)) {
            HeLog.d(TAG + "国服版署支付，查询付费防沉迷相关内容");
            quaryCubeStatus(activity, payChannelName, paymentInfo, oriPrice, oriCurrency, orderSign);
        } else if ("CN".equals(HeSDKBuilder.getInstance().getServerNode()) && HeSDKBuilder.getInstance().isUnderage() && ("alipay".equals(payChannelName) || "wechat".equals(payChannelName))) {
            HeLog.d(TAG + "国服未成年人，且使用微信/支付宝支付时，查询付费防沉迷相关内容");
            quaryCubeStatus(activity, payChannelName, paymentInfo, oriPrice, oriCurrency, orderSign);
        } else {
            goPayment(activity, payChannelName, paymentInfo, oriPrice, oriCurrency, orderSign);
        }
    }
    
    /**
     * Decides which PaymentInfo reaches helper.pay. If there is no adapter, or the adapter wants
     * no payment config, the caller's object goes through unchanged. Otherwise the cached config
     * for the goods id is looked up and merged in one of two directions, depending on
     * adapter.useLocalPrice.
     */
    private static void goPayment(Activity activity, String payChannelName, PaymentInfo paymentInfo, String oriPrice, String oriCurrency, String orderSign) {
        try {
            String channel = payChannelName;
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channel);
            if (null != adapter && adapter.getPaymentConfig()) {
                HeLog.d(TAG + "当前渠道 ： " + channel + "   需要读取支付配置文件");
                PaymentInfo cacheInfo = PaymentConfigManager.getInstance().getPaymentInfo(channel, paymentInfo.getGoodsId());
                if (null == cacheInfo) {
                    // A missing cache entry fails the purchase at once. The version preference is
                    // then reset to "0" and a fresh download is started, so the next attempt can
                    // find the entry.
                    helper.purchased(0, HeiErrorCode.PAYMENT_HEI_SKU_FAILURE, "", "获取计费文件失败，本地缓存计费文件为空", paymentInfo);
                    HeLog.e(TAG + "当前渠道 ： " + channel + "   本地缓存计费文件为空  返回支付失败 开始重新下载");
                    HeSharedPreferences.put(activity, "he_payconfig_version", "0");
                    PaymentConfigManager.getInstance().downloadConfig();
                } else {
                    // When the adapter does not use local prices, the price must come from product
                    // details already fetched into paymentInfo.
                    if (false == adapter.useLocalPrice()) {
                        if (TextUtils.isEmpty(paymentInfo.getPrice())) {
                            HeLog.e(TAG + "当前渠道 ： " + channel + "   未获取到商品详情，即将重新获取 " + cacheInfo.toString());
                            // The product detail request is only started here. The current
                            // purchase still fails right away, and the game has to retry after the
                            // details arrive.
                            HeSDKPayHelper.getInstance().requestAllProductInfo(activity, channel);
                            helper.purchased(0, HeiErrorCode.PAYMENT_HEI_SKU_FAILURE, "", "get payment detial failed, please try again later", paymentInfo);
                        } else {
                            // In this case the cached object is what gets paid. Only the caller's
                            // identity and payload fields are copied onto it, so its price and SKU
                            // data stay the cached values.
                            cacheInfo.setGoodsId(paymentInfo.getGoodsId());
                            cacheInfo.setName(paymentInfo.getName());
                            cacheInfo.setDesc(paymentInfo.getDesc());
                            cacheInfo.setDeveloperPayload(paymentInfo.getDeveloperPayload());
                            cacheInfo.setGameHeaderPayload(paymentInfo.getGameHeaderPayload());
                            cacheInfo.setNotifyId(paymentInfo.getNotifyId());
                            cacheInfo.setOrderId(paymentInfo.getOrderId());
                            helper.pay(activity, channel, cacheInfo, oriPrice, oriCurrency, orderSign);
                        }
                    } else {
                        // In the local-price case the direction is reversed: the caller's object
                        // is paid, and only the SKU and SKU type come from the cache.
                        paymentInfo.setSku(cacheInfo.getSku());
                        paymentInfo.setSkuType(cacheInfo.getSkuType());
                        HeLog.d(TAG + "当前渠道 ： " + channel + "    计费信息为 ： " + paymentInfo.toString());
                        helper.pay(activity, channel, paymentInfo, oriPrice, oriCurrency, orderSign);
                    }
                }

            } else {
                HeLog.d(TAG + "当前渠道 ： " + channel + "    计费信息为 ： " + paymentInfo.toString());
                helper.pay(activity, channel, paymentInfo, oriPrice, oriCurrency, orderSign);
            }
        } catch (Exception e) {
            // Any exception in the routing above fails the purchase with PAYMENT_HEI_FAILURE and
            // no PaymentInfo. The exception message is included in the analytic record.
            HeLog.e(TAG, " 支付出现异常  ", e);
            helper.purchased(0, HeiErrorCode.PAYMENT_HEI_FAILURE, "", "支付发生异常", null);
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_FAILURE, "hei_init_orderId", "", "Exception " + e.getMessage(), paymentInfo.getGoodsId());
        }
    }
    
    /**
     * 3.  restore async
     *
     * @param activity
     */
    public static void queryPurchaseHistoryAsync(Activity activity) {
        helper.queryPurchaseHistoryAsync(activity);
    }

    public static void requestAllProductInfo(Activity activity) {
        // Unlike the other methods, the channel here is taken from the builder's configured
        // channel name, not from the caller.
        HeSDKPayHelper.getInstance().requestAllProductInfo2(activity, HeSDKBuilder.getInstance().getChannelName());
    }

    // 付费防沉迷失败的状态
    private static void cubeFailedStatus(final Activity activity, final int forbidden, final int paymentDailyLimit, final int paymentMonthlyLimit, final int remainPaymentAmount, final int singleLimit, PaymentInfo paymentInfo) {
        // These defaults stand whenever the forbidden code matches no case below; the purchase is
        // still reported as failed.
        HeiErrorCode subCode = HeiErrorCode.PAYMENT_ANTI;
        String msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_forbidden_pay);
        // The limits are integer-divided by 100, the reverse of the ×100 scaling applied to the
        // price in quaryCubeStatus. Any remainder is dropped: 5050 becomes 50.
        int dailyAmount = paymentDailyLimit / 100;
        int monthlyAmount = paymentMonthlyLimit / 100;
        int singlePayAmount = singleLimit / 100;
        int remainAmount = remainPaymentAmount / 100;
        // The caller's PaymentInfo is changed in place, so the scaled limits reach the listener
        // through the purchased call below.
        paymentInfo.setPaymentDailyLimit(dailyAmount + "");
        paymentInfo.setPaymentMonthlyLimit(monthlyAmount + "");
        paymentInfo.setPaymentSingleLimit(singlePayAmount + "");
        paymentInfo.setRemainPaymentAmount(remainAmount + "");
        // 1：单日充值金额已达额度上限  2：本月充值金额已达额度上限  3：禁止充值  4：未实名
        switch (forbidden) {
            // Each reason code picks a localized message and a sub-code. Several codes share one
            // message but keep distinct sub-codes, so only the sub-code tells them apart. Cases 1,
            // 2 and 5 insert the scaled limit into the message.
            case 1:
                msg = activity.getResources().getString(R.string.he_anti_addiction_daily_charge_overlimit, dailyAmount);
                subCode = HeiErrorCode.PAYMENT_ANTI_DAILY_FAMILY;
                break;
            case 2:
                msg = activity.getResources().getString(R.string.he_anti_addiction_monthly_charge_overlimit, monthlyAmount);
                subCode = HeiErrorCode.PAYMENT_ANTI_MONTH_FAMILY;
                break;
            case 3:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_forbidden_charge);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_FAMILY;
                break;
            case 4:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_not_realname_verify);
                subCode = HeiErrorCode.PAYMENT_ANTI_GUEST;
                break;
            case 5:
                msg = activity.getResources().getString(R.string.he_anti_addiction_mothly_charge_overlimit_x, monthlyAmount);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_DEF;
                break;
            case 6:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_mothly_charge_overlimit_y);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_ESCESS;
                break;
            case 7:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_overlimit);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_ESCESS_FAMILY;
                break;
            case 8:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_overlimit);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_ESCESS_COUNTRY;
                break;
            case 11:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_forbidden_charge_8);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_8;
                break;
            case 12:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_not_over_50);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_16;
                break;
            case 13:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_not_over_100);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_18;
                break;
            case 14:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_forbidden_charge_8);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_8_SINGLE;
                break;
            case 15:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_not_over_50);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_16_SINGLE;
                break;
            case 16:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_not_over_100);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_18_SINGLE;
                break;
            case 17:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_forbidden_charge_8);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_8_TOTAL;
                break;
            case 18:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_not_over_50);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_16_TOTAL;
                break;
            case 19:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_not_over_100);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_18_TOTAL;
                break;
            case 20:
                msg = RRUtils.stringTo(activity, R.string.he_anti_addiction_charge_not_over_30000);
                subCode = HeiErrorCode.PAYMENT_ANTI_FOIBIDDEN_20_TOTAL;
                break;
            default:
                break;
        }
        // Exactly one failure report is sent per blocked attempt, carrying the updated
        // paymentInfo, and the same sub-code and message are logged to analytics.
        helper.purchased(0, subCode, "", msg, paymentInfo);
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(subCode, "hei_init_orderId", "", msg, paymentInfo.getGoodsId());
    }

    // 付费防沉迷查询
    private static void quaryCubeStatus(final Activity activity, final String payChannelName, final PaymentInfo paymentInfo, final String oriPrice, final String oriCurrency, final String orderSign) {
        // The price string is scaled to hundredths and rounded: "6.5" gives 650, and "0.015" gives
        // 2.
        long total = Math.round(Double.parseDouble(oriPrice) * 100);
        amount = (int) total;
        // 请求接口
        final long before = HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_QUERY_PAYMENT.getBefore(), "", 0);
        // The check runs asynchronously; payment continues only from inside onResult.
        HeSDKCertHelper.getInstance().getPaymentForCube(HeSDKBuilder.getInstance().getActivity(), HeSDKUserInfoManager.getInstance().getGameUserId(), HeSDKBuilder.getInstance().getPlatform(), amount,
                new HeSDKNetCallback() {

                    @Override
                    public void onResult(ResultCode resultCode, String content) {
                        if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                            HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_QUERY_PAYMENT.getAfter(), "", before);
                            try {
                                JSONObject jObject = new JSONObject(content);
                                int remainPaymentAmount = jObject.optInt("remainPaymentAmount");
                                int paymentSingleLimit = jObject.optInt("paymentSingleLimit");
                                int paymentDailyLimit = jObject.optInt("paymentDailyLimit");
                                int paymentMonthlyLimit = jObject.optInt("paymentMonthlyLimit");
                                // optInt returns 0 for a missing or non-numeric key, so a response
                                // without forbiddenPaymentReason is treated as allowed.
                                int forbiddenPaymentReason = jObject.optInt("forbiddenPaymentReason"); // 0：不阻断逻辑  1：单日充值金额已达额度上限
                                // 2：本月充值金额已达额度上限    3：禁止充值    4：未实名
                                if (forbiddenPaymentReason == 0) {
                                    goPayment(activity, payChannelName, paymentInfo, oriPrice, oriCurrency, orderSign);
                                } else {
                                    cubeFailedStatus(activity, forbiddenPaymentReason, paymentDailyLimit, paymentMonthlyLimit, remainPaymentAmount, paymentSingleLimit, paymentInfo);
                                }
                            } catch (Exception e) {
                                HeLog.e(TAG, "付费防沉迷查询出现异常", e);
                                helper.purchased(0, HeiErrorCode.PAYMENT_ANTI_ERROR, "", "参数错误", null);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_ANTI_ERROR, "hei_init_orderId", "", "参数错误", paymentInfo.getGoodsId());
                            }
                        } else {
                            // A non-success result fails the purchase without a PaymentInfo. The
                            // failure text is also attached to the "after" report for the check.
                            helper.purchased(0, HeiErrorCode.PAYMENT_UNKNOWN, "", "防沉迷查询失败", null);
                            HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_QUERY_PAYMENT.getAfter(), "防沉迷查询失败", before);
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, "hei_init_orderId", "", "防沉迷查询失败", paymentInfo.getGoodsId());
                        }
                    }
                });
    }
}
