package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.PaymentInfo;

import java.util.List;

/**
 * 商品信息、订单查询回调
 */
public interface ChannelSDKRequestProductCallback {

    /**
     * @param code     1 成功, 0 失败
     * @param products 商品或订单列表
     */
    void onResult(int code, List<PaymentInfo> products);
}
