package com.misarel.hei.pay;

/**
 * Google Play Billing 连接建立并完成首次查询后的通知
 */
public interface BillingInitListener {

    void onBillingInitSuccess();
}
