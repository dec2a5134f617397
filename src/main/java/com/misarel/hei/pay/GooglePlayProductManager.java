/*
 * Queries Google Play for product details and writes localized prices back into the caller's
 * PaymentInfo objects. The in-app and subscription entry points each filter the caller's list by
 * sku type and swap in a fresh cache map. Both then share requestProductInfo, which fills that map
 * from the asynchronous response and prices every matching PaymentInfo. Results reach
 * ChannelSDKRequestProductCallback with code 1 for success and 0 for failure. The cached
 * ProductDetails are kept for later lookup by product ID and type.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.utils.HeLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GooglePlayProductManager  {
    private static final String TAG = "[PayGooglePlay] [ProductManager] ";
    // 商品信息缓存
    private static Map<String, ProductDetails> mapInApp = new HashMap<>();
    /**
     * Both caches are keyed by product ID. Each is replaced with a new map when its request starts
     * and filled only when the response arrives, so lookups return null in between.
     */
    private static Map<String, ProductDetails> mapSubs = new HashMap<>();
    /**
     * 请求内购商品信息
     */
    public static void requestInAppProductInfo(Activity activity, List<PaymentInfo> skuInfos, ChannelSDKRequestProductCallback callback) {
        HeLog.d(TAG + "请求内购商品信息...");
        // When billing is not ready the caller gets 0 right away and a reconnect is started; the
        // request is not retried, so callers must ask again later.
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "pay init failed， can not requestInAppProductInfo");
            callback.onResult(0, null);
            GooglePlayBillingManager.startConnection(activity);
            return;
        }
        // 构建内购商品列表
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (PaymentInfo skuInfo : skuInfos) {
            // Every type other than SUBSCRIPTION, including consumables and promo codes, is
            // queried as INAPP.
            if (!skuInfo.getSkuType().equals(GooglePlayDataConverter.ProductType.SUBSCRIPTION)) {
                QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                builder.setProductId(skuInfo.getSku());
                builder.setProductType(BillingClient.ProductType.INAPP);
                productList.add(builder.build());
            }
        }
        // An empty filtered list is reported as failure code 0, not as success with no products.
        if (productList.isEmpty()) {
            callback.onResult(0, null);
            HeLog.d(TAG + "查询商品信息异常 内购商品为空");
            return;
        }
        // 发送请求
        mapInApp = new HashMap<>();
        // The fresh map is handed to requestProductInfo by reference, so the response fills the
        // same map that getInAppProductDetails reads.
        requestProductInfo(skuInfos, productList, mapInApp, callback);
    }

    public static void requestSubProductInfo(Activity activity, List<PaymentInfo> skuInfos, ChannelSDKRequestProductCallback callback) {
        HeLog.d(TAG + "请求订阅商品信息...");
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "pay init failed， can not requestSubProductInfo");
            callback.onResult(0, null);
            GooglePlayBillingManager.startConnection(activity);
            return;
        }
        // 构建订阅商品列表
        List<QueryProductDetailsParams.Product> productList2 = new ArrayList<>();
        for (PaymentInfo skuInfo : skuInfos) {
            if (skuInfo.getSkuType().equals(GooglePlayDataConverter.ProductType.SUBSCRIPTION)) {
                QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                builder.setProductId(skuInfo.getSku());
                builder.setProductType(BillingClient.ProductType.SUBS);
                productList2.add(builder.build());
            }
        }
        if (productList2.isEmpty()) {
            callback.onResult(0, null);
            HeLog.d(TAG + "查询商品信息异常 订阅商品为空");
            return;
        }
        // 发送请求
        mapSubs = new HashMap<>();
        requestProductInfo(skuInfos, productList2, mapSubs, callback);
    }

    /**
     * 通用商品信息请求方法
     */
    private static void requestProductInfo(List<PaymentInfo> skuInfos,
                                           List<QueryProductDetailsParams.Product> productList,
                                           Map<String, ProductDetails> productCache,
                                           ChannelSDKRequestProductCallback callback) {
        HeLog.d(TAG + "开始请求商品信息，商品数量: " + productList.size());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // This list collects the same PaymentInfo objects the caller passed in, changed in place,
        // not copies of them.
        List<PaymentInfo> productDetailList = new ArrayList<>();

        GooglePlayBillingManager.getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                // The list's size is logged before the response code is checked, so the list is
                // read even for a failed response.
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                HeLog.d(TAG + "商品信息请求完成，返回商品数量: " + productDetailsList.size());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    try {
                        if (!productDetailsList.isEmpty()) {
                            HeLog.d(TAG + "获取商品信息成功，商品数量: " + productDetailsList.size());
                            for (ProductDetails productDetails : productDetailsList) {
                                // Every returned product is cached first, so the loop below can
                                // pair PaymentInfo entries with details by sku.
                                productCache.put(productDetails.getProductId(), productDetails);
                            }
                            // The loop walks the full skuInfos list, but entries of the other type
                            // find nothing in this cache and are skipped. Entries Google did not
                            // return are left out of the result.
                            for (PaymentInfo paymentInfo : skuInfos) {
                                ProductDetails productDetails = productCache.get(paymentInfo.getSku());
                                if (productDetails == null) {
                                    continue;
                                }
                                if (paymentInfo.getSkuType().equals(GooglePlayDataConverter.ProductType.SUBSCRIPTION)) {
                                    processSubscriptionProduct(paymentInfo, productDetails, symbols);
                                } else {
                                    processInAppProduct(paymentInfo, productDetails, symbols);
                                }
                                productDetailList.add(paymentInfo);
                            }
                            // An OK response with products gives code 1 and the priced list, which
                            // may be empty if nothing matched. An OK response with no products
                            // gives code 1 and null.
                            callback.onResult(1, productDetailList);
                        } else {
                            callback.onResult(1, null);
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "查询商品信息异常", e);
                        callback.onResult(0, null);
                    }
                } else {
                    HeLog.e(TAG + "查询商品信息异常 ： " + billingResult.getResponseCode() + "   " + billingResult.getDebugMessage());
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 处理订阅商品信息
     */
    private static void processSubscriptionProduct(PaymentInfo paymentInfo, ProductDetails productDetails, DecimalFormatSymbols symbols) {
        HeLog.d(TAG + "订阅商品详情: " + productDetails.toString());
        // The price comes from the first pricing phase of the first subscription offer, whatever
        // that phase is, and no currency is set for subscriptions.
        ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
        // Micros are divided by one million and formatted with US symbols, so the decimal mark is
        // always a period: 4990000 gives "4.99" and 12000000 gives "12.00".
        String price = new DecimalFormat("0.00", symbols).format((pricingPhase.getPriceAmountMicros() * 1.0) / 1000000);

        paymentInfo.setShowPrice(pricingPhase.getFormattedPrice());
        paymentInfo.setPrice(price);
    }

    /**
     * 处理内购商品信息
     */
    private static void processInAppProduct(PaymentInfo paymentInfo, ProductDetails productDetails, DecimalFormatSymbols symbols) {
        // In-app products take currency, display price and numeric price from the one-time offer,
        // which uses the same micros-to-"0.00" conversion as subscriptions.
        paymentInfo.setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        String price = new DecimalFormat("0.00", symbols).format((productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0) / 1000000);

        paymentInfo.setShowPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
        paymentInfo.setPrice(price);
    }

    /**
     * 获取内购商品详情
     */
    public static ProductDetails getInAppProductDetails(String productId) {
        // Returns null until the current in-app query has answered, or for IDs it did not return.
        return mapInApp.get(productId);
    }

    public static ProductDetails getSubProductDetails(String productId) {
        return mapSubs.get(productId);
    }

    /**
     * 获取商品详情（根据商品类型）
     */
    public static ProductDetails getProductDetails(String productId, String productType) {
        // Any type other than SUBSCRIPTION, including null, is looked up in the in-app cache.
        if (GooglePlayDataConverter.ProductType.SUBSCRIPTION.equals(productType)) {
            return getSubProductDetails(productId);
        } else {
            return getInAppProductDetails(productId);
        }
    }

    /**
     * 检查商品是否可用
     */
    public static boolean isInAppProductAvailable() {
        // True only after at least one response has filled the current in-app map.
        return mapInApp != null && !mapInApp.isEmpty();
    }

    public static boolean isSubProductAvailable() {
        return mapSubs != null && !mapSubs.isEmpty();
    }

    /**
     * 清理商品缓存
     */
    public static void clearProductCache() {
        // Clearing empties the current maps in place; the next request replaces them anyway.
        if (mapInApp != null) {
            mapInApp.clear();
        }
        if (mapSubs != null) {
            mapSubs.clear();
        }
        HeLog.d(TAG + "已清理商品缓存");
    }
}
