/*
 * Holds one product or order as plain mutable state: thirty text fields and five primitive ones,
 * each written through a setter that stores the value with no checks or conversion. Nothing here
 * validates or derives a value. A field that was never set therefore stays null if it is text, 0
 * if it is a number and false if it is a flag. The same object can be filled in stages by
 * different steps, and each setter call simply overwrites the earlier value. toString joins every
 * field for logging.
 */
package com.misarel.hei.adapter.entity;

/**
 * 商品/订单信息：游戏传入的支付参数、计费配置、渠道商品详情和服务器订单数据共用此对象。
 * skuType 为 "autoRenewableSubscriptions" 时表示订阅商品。
 */
public class PaymentInfo {
    private String goodsId;
    private String sku;
    private String skuType;
    /**
     * Kept as text rather than a number, so no rounding or formatting happens here, and as strings
     * "6.00" and "6" count as different values; a caller that compares or adds prices has to parse
     * them first.
     */
    private String price;
    private String showPrice;
    private String currency;
    private String name;
    private String desc;
    private String developerPayload;
    private String gameHeaderPayload;
    private String notifyId;
    private String orderId;
    private String response;
    private String extras;
    private String purchaseUid;
    private String purchaseToken;
    /**
     * Stored exactly as received; this class does not parse the JSON or check the signature
     * against it.
     */
    private String originalJson;
    private String signature;
    private String channelOrderId;
    /**
     * Text, unlike paytime and expiresTime, which are longs, so the two kinds of time value cannot
     * be compared without converting one of them.
     */
    private String purchaseTime;
    private String payType;
    private String realPayType;
    private String language;
    /**
     * The three limits and the remaining amount are kept as text like price, with no parsing or
     * range checks.
     */
    private String paymentDailyLimit;
    private String paymentMonthlyLimit;
    private String paymentSingleLimit;
    private String remainPaymentAmount;
    private String gamePaySessionId;
    private String sdkPaySessionId;
    private String gameOrderId;
    /**
     * Stays 0 until setExpiresTime is called, so 0 cannot be told apart from an unset value.
     */
    private long expiresTime;
    /**
     * Both flags default to false, the same as an explicit false.
     */
    private boolean autoRenewing;
    private boolean acknowledged;
    /**
     * Defaults to 0; this class gives no meaning to the values it holds.
     */
    private int purchaseState;
    private long paytime;

    public String getGoodsId() {
        return goodsId;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPrice() {
        return price;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getGameHeaderPayload() {
        return gameHeaderPayload;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getResponse() {
        return response;
    }

    public String getExtras() {
        return extras;
    }

    public String getPurchaseUid() {
        return purchaseUid;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getGamePaySessionId() {
        return gamePaySessionId;
    }

    public String getSdkPaySessionId() {
        return sdkPaySessionId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    /**
     * Each setter accepts any value including null and replaces the previous one; calling it twice
     * keeps only the last value.
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setGameHeaderPayload(String gameHeaderPayload) {
        this.gameHeaderPayload = gameHeaderPayload;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setPurchaseUid(String purchaseUid) {
        this.purchaseUid = purchaseUid;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRealPayType(String realPayType) {
        this.realPayType = realPayType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPaymentDailyLimit(String paymentDailyLimit) {
        this.paymentDailyLimit = paymentDailyLimit;
    }

    public void setPaymentMonthlyLimit(String paymentMonthlyLimit) {
        this.paymentMonthlyLimit = paymentMonthlyLimit;
    }

    public void setPaymentSingleLimit(String paymentSingleLimit) {
        this.paymentSingleLimit = paymentSingleLimit;
    }

    public void setRemainPaymentAmount(String remainPaymentAmount) {
        this.remainPaymentAmount = remainPaymentAmount;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPaytime(long paytime) {
        this.paytime = paytime;
    }

    @Override
    public String toString() {
        // String concatenation prints unset text fields as the word null, e.g. "sku=null". The
        // fields appear in declaration order, all 35 of them, the primitives last.
        return "PaymentInfo{"
                + "goodsId=" + goodsId
                + ", sku=" + sku
                + ", skuType=" + skuType
                + ", price=" + price
                + ", showPrice=" + showPrice
                + ", currency=" + currency
                + ", name=" + name
                + ", desc=" + desc
                + ", developerPayload=" + developerPayload
                + ", gameHeaderPayload=" + gameHeaderPayload
                + ", notifyId=" + notifyId
                + ", orderId=" + orderId
                + ", response=" + response
                + ", extras=" + extras
                + ", purchaseUid=" + purchaseUid
                + ", purchaseToken=" + purchaseToken
                + ", originalJson=" + originalJson
                + ", signature=" + signature
                + ", channelOrderId=" + channelOrderId
                + ", purchaseTime=" + purchaseTime
                + ", payType=" + payType
                + ", realPayType=" + realPayType
                + ", language=" + language
                + ", paymentDailyLimit=" + paymentDailyLimit
                + ", paymentMonthlyLimit=" + paymentMonthlyLimit
                + ", paymentSingleLimit=" + paymentSingleLimit
                + ", remainPaymentAmount=" + remainPaymentAmount
                + ", gamePaySessionId=" + gamePaySessionId
                + ", sdkPaySessionId=" + sdkPaySessionId
                + ", gameOrderId=" + gameOrderId
                + ", expiresTime=" + expiresTime
                + ", autoRenewing=" + autoRenewing
                + ", acknowledged=" + acknowledged
                + ", purchaseState=" + purchaseState
                + ", paytime=" + paytime
                + "}";
    }
}
