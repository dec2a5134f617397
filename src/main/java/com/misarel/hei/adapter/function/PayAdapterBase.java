/*
 * Default payment behaviour that each channel adapter builds on: pay is the only abstract method.
 * The three product and purchase queries answer at once with code 0 and a null list, ignoring the
 * activity and list they are given. Order and verify extras are null, both capability checks
 * return false and login is required. The message hooks do nothing. analyticAgent stays null until
 * setAnalyticAgent runs, so a subclass reporting through it depends on that call having come
 * first.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.interfaces.IAnalyticAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 渠道支付适配基类。只有 pay 必须实现；其余默认表示渠道不支持：商品和订单查询以失败(0)回调，
 * 下单和验单不带额外参数，没有漏单查询，也不需要查询订单状态。
 */
public abstract class PayAdapterBase {

    /**
     * 支付打点代理，由 HeSDKPayHelper 在发起渠道支付前设置
     */
    protected IAnalyticAgent analyticAgent;

    public abstract void pay(Activity activity, PaymentInfo paymentInfo, UserInfo userInfo, ChannelSDKCallback callback);

    public void requestInAppProductInfo(Activity activity, List<PaymentInfo> paymentInfoList, ChannelSDKRequestProductCallback callback) {
        // The callback runs synchronously on the caller's thread before this method returns, not
        // later.
        callback.onResult(0, null);
    }

    public void requestSubProductInfo(Activity activity, List<PaymentInfo> paymentInfoList, ChannelSDKRequestProductCallback callback) {
        callback.onResult(0, null);
    }

    public void queryPurchases(Activity activity, List<PaymentInfo> paymentInfoList, ChannelSDKRequestProductCallback callback) {
        callback.onResult(0, null);
    }

    /**
     * 下单时附加给服务器的渠道参数
     */
    public HashMap<String, String> createOrderExtra(PaymentInfo paymentInfo, UserInfo userInfo) {
        // Null rather than an empty map, so a caller adding entries must check for null first.
        return null;
    }

    /**
     * 验单时附加给服务器的渠道参数
     */
    public HashMap<String, String> getVerifyOrderExtra() {
        return null;
    }

    public boolean hasQueryMissOrder() {
        return false;
    }

    public boolean needVerifyOrderStatus() {
        return false;
    }

    /**
     * 支付之前是否必须先登录
     */
    public boolean needLogin(Activity activity) {
        return true;
    }

    public void setAnalyticAgent(IAnalyticAgent analyticAgent) {
        this.analyticAgent = analyticAgent;
    }

    public void savePaymentMsg(Activity activity, String msg) {
    }

    public void consumeAsync(Activity activity, String msg) {
    }

    public String getChannelAppId() {
        // Empty string when the channel has no app id to report.
        return "";
    }
}
