/*
 * Success brings an order id with a message; failure brings only a message.
 */
package com.misarel.hei.net.callback;

/**
 * 下单结果回调
 */
public interface HeSDKCreatOrderCallback {

    void onSuccess(String orderId, String msg);

    void onFailed(String msg);
}
