/*
 * Turns Play Billing Purchase objects into the app's PaymentInfo records and builds the extra maps
 * sent with order verification and order creation. PurchaseInfo reads one purchase's account
 * identifiers once and splits them into uid and goodsId. That result chooses between the
 * promo-code and normal builders, both of which share copyPurchaseInfoToPaymentInfo. It also
 * matches a purchase against the payment in progress kept by GooglePlayStatusManager.
 */
package com.misarel.hei.pay;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.utils.HeLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class GooglePlayDataConverter {
    private static final String TAG = "[PayGooglePlay] [DataConverter] ";

    // 商品类型常量
    public static final class ProductType {
        /**
         * These strings are compared against PaymentInfo.getSkuType, and only SUBSCRIPTION changes
         * how products are queried and priced; the values must match the ones callers set.
         */
        public static final String CONSUMABLE = "comsubables";
        public static final String SUBSCRIPTION = "autoRenewableSubscriptions";
        public static final String PROMO_CODES  = "promoCodes";
    }

    /**
     * 提取 Purchase 的基本验证信息
     */
    public static class PurchaseInfo {
        public final String sku;
        public final String accountId;
        public final String purchaseOrderId;
        public final boolean isPromoCodeProduct;
        public final String uid;
        public final String goodsId;
        public final Purchase purchase;

        public PurchaseInfo(Purchase purchase) {
            this.purchase = purchase;
            // Only the first product ID is kept, so any other products in a multi-product purchase
            // are ignored here.
            this.sku = purchase.getProducts().get(0);
            this.accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            this.purchaseOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // A purchase counts as a promo-code product when either account identifier is empty,
            // meaning it was not started through an in-app flow that set both.
            this.isPromoCodeProduct = TextUtils.isEmpty(this.purchaseOrderId)
                    || TextUtils.isEmpty(this.accountId);

            if (!this.isPromoCodeProduct && !TextUtils.isEmpty(this.accountId)) {
                // The account ID is split on "-": "123-456" gives uid "123" and goodsId "456",
                // "123" gives goodsId null, and in "1-2-3" the "3" is dropped.
                String[] accountIds = this.accountId.split("-");
                this.uid = accountIds.length > 0 ? accountIds[0] : null;
                this.goodsId = accountIds.length > 1 ? accountIds[1] : null;
            } else {
                this.uid = null;
                this.goodsId = null;
            }
        }
    }

    /**
     * 从商品和购买创建订单信息
     */
    public static PaymentInfo createPromoCodePaymentInfo(PurchaseInfo purchaseInfo, PaymentInfo productPaymentInfo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setSku(purchaseInfo.sku);
        // Catalog fields come from the product's PaymentInfo because a promo purchase carries no
        // goodsId of its own. No orderId is set, and purchaseUid is null whenever
        // isPromoCodeProduct is true.
        paymentInfo.setGoodsId(productPaymentInfo.getGoodsId());
        paymentInfo.setSkuType(ProductType.PROMO_CODES);
        paymentInfo.setPrice(productPaymentInfo.getPrice());
        paymentInfo.setShowPrice(productPaymentInfo.getShowPrice());
        paymentInfo.setCurrency(productPaymentInfo.getCurrency());
        paymentInfo.setName(productPaymentInfo.getName());
        paymentInfo.setDesc(productPaymentInfo.getDesc());
        copyPurchaseInfoToPaymentInfo(purchaseInfo.purchase, paymentInfo);
        paymentInfo.setPurchaseUid(purchaseInfo.uid);
        return paymentInfo;
    }

    public static PaymentInfo createNormalPaymentInfo(PurchaseInfo purchaseInfo, PaymentInfo productPaymentInfo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setSkuType(productPaymentInfo.getSkuType());
        paymentInfo.setPrice(productPaymentInfo.getPrice());
        // Here goodsId comes from the purchase's account ID rather than the catalog, and orderId
        // is the profile identifier that PurchaseInfo stored as purchaseOrderId.
        paymentInfo.setGoodsId(purchaseInfo.goodsId);
        paymentInfo.setSku(purchaseInfo.sku);
        copyPurchaseInfoToPaymentInfo(purchaseInfo.purchase, paymentInfo);
        paymentInfo.setPurchaseUid(purchaseInfo.uid);
        paymentInfo.setOrderId(purchaseInfo.purchaseOrderId);
        return paymentInfo;
    }

    /**
     * 复制购买信息到订单对象
     */
    public static void copyPurchaseInfoToPaymentInfo(Purchase purchase, PaymentInfo paymentInfo) {
        paymentInfo.setOriginalJson(purchase.getOriginalJson());
        paymentInfo.setSignature(purchase.getSignature());
        paymentInfo.setPurchaseToken(purchase.getPurchaseToken());
        paymentInfo.setPurchaseState(purchase.getPurchaseState());
        paymentInfo.setPaytime(purchase.getPurchaseTime());
        // The same purchase time is stored twice: once as the numeric paytime and once as a
        // decimal string.
        paymentInfo.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
        paymentInfo.setChannelOrderId(purchase.getOrderId());
        paymentInfo.setAcknowledged(purchase.isAcknowledged());
        paymentInfo.setAutoRenewing(purchase.isAutoRenewing());
    }

    /**
     * 构建验单extra参数
     */
    public static HashMap<String, String> buildVerifyOrderExtra(List<Purchase> purchases, PaymentInfo paymentInfo) {
        JSONArray jSONArray = new JSONArray();
        StringBuilder signatureBuilder = new StringBuilder();
        // Each original JSON is added as a string element, so it arrives escaped inside the array.
        // Signatures are joined with no separator: "A" and "B" become "AB", in purchase order.
        for (Purchase purchase : purchases) {
            jSONArray.put(purchase.getOriginalJson());
            signatureBuilder.append(purchase.getSignature());
        }
        HeLog.d(TAG + "getOriginalJson :" + jSONArray.toString());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("purchaseDatas", jSONArray.toString());
        // Only the single order ID of paymentInfo is sent, even when several purchases are listed.
        hashMap.put("orderIds", paymentInfo.getOrderId());
        hashMap.put("dataSignatures", signatureBuilder.toString());
        return hashMap;
    }

    /**
     * 验证订单是否为当前正在支付的订单
     */
    public static boolean isCurrentPayingOrder(PurchaseInfo purchaseInfo, PaymentInfo productPaymentInfo) {
        GooglePlayStatusManager.PaymentStatusInfo statusInfo =
                GooglePlayStatusManager.getPaymentStatusInfo(purchaseInfo.purchaseOrderId);
        // This is true only when GooglePlayStatusManager holds an entry for the purchase's order
        // ID and that entry's sku equals the product's sku.
        return statusInfo != null && productPaymentInfo.getSku().equals(statusInfo.sku);
    }


    /**
     * 记录购买详情
     */
    public static void logPurchaseDetails(Purchase purchase, String context) {
        if (purchase != null) {
            HeLog.d(TAG + context + ": " + purchase.getOriginalJson());
        }
    }

    /**
     * 记录订单处理状态
     */
    public static void logOrderProcessing(String orderId, String sku, int purchaseState, String event) {
        HeLog.d(TAG + event + ": orderId=" + orderId + ", sku=" + sku + ", purchaseState=" + purchaseState);
    }

    public static HashMap<String,String> createOrderExtra(){
        HashMap<String,String> map = new HashMap<>();
        // The value is read at call time, so it is empty if the billing config has not answered
        // yet.
        map.put("storeCountryCode", GooglePlayBillingManager.countryCode);
        return map;
    }
}
