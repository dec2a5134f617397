/*
 * A single reporting method that payment adapters call with a payment's result, ids, retry flag
 * and timings.
 */
package com.misarel.hei.adapter.interfaces;

/**
 * 渠道适配器上报支付打点的代理
 */
public interface IAnalyticAgent {

    void dcPayment(int result, String paySId, String orderId, String product, String goodId, String payType,
                   boolean retry, long intertime, long loadAllTime);
}
