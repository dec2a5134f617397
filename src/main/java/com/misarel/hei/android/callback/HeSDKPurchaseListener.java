/*
 * Four game-facing callbacks. purchased carries one order's outcome with codes, order id, extra
 * text and product; the other three each deliver a result code and a product list.
 */
package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.constants.HeiErrorCode;

import java.util.List;

/**
 * 支付结果、漏单、购买历史和商品信息查询结果，交给游戏
 */
public interface HeSDKPurchaseListener {

    void purchased(int code, HeiErrorCode errorCode, String orderId, String extra, PaymentInfo paymentInfo);

    void queryMissOrder(int code, List<PaymentInfo> products);

    void queryPurchaseHistoryAsync(int code, List<PaymentInfo> products);

    void queryAllProductInfo(int code, List<PaymentInfo> products);
}
