/*
 * Remembers the Google Play payments in progress, keyed by the SDK order id that the billing flow
 * carries as the obfuscated profile id. GooglePlayPaymentProcessor adds an entry when it launches
 * the billing flow and removes it when Play answers; GooglePlayDataConverter uses an entry to tell
 * the payment in progress apart from the unfinished purchases a purchase query finds.
 */
package com.misarel.hei.pay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GooglePlayStatusManager {

    /**
     * 正在支付的订单信息
     */
    public static class PaymentStatusInfo {
        public final String sku;

        public PaymentStatusInfo(String sku) {
            this.sku = sku;
        }
    }

    private static final Map<String, PaymentStatusInfo> payingOrders = new ConcurrentHashMap<>();

    public static void setPaymentStatusInfo(String orderId, String sku) {
        payingOrders.put(orderId, new PaymentStatusInfo(sku));
    }

    /**
     * @return 订单不在支付中时返回 null
     */
    public static PaymentStatusInfo getPaymentStatusInfo(String orderId) {
        if (orderId == null) {
            return null;
        }
        return payingOrders.get(orderId);
    }

    public static void removePaymentStatusInfo(String orderId) {
        if (orderId != null) {
            payingOrders.remove(orderId);
        }
    }
}
