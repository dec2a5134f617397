/*
 * Adapts Google Play Billing to the SDK's payment adapter interface by forwarding each call to
 * static helpers. GooglePlayBillingManager owns the billing connection, GooglePlayPaymentProcessor
 * runs purchases and keeps the latest purchase list, and GooglePlayProductManager and
 * GooglePlayPurchaseManager query products and purchases. The PaymentInfo from the last pay call
 * is kept in a static field, so getVerifyOrderExtra can pair it with the processor's purchase
 * list; pay must therefore run before verification. init sets up billing with the processor's
 * purchase listener, resume reconnects and looks for unfinished orders, and destroy releases the
 * connection. Login state, the unfinished-order query and product preloading are reached through
 * reflection.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * GooglePlay 支付适配类
 */
public class PayAdapterGooglePlay extends PayAdapterBase {

    private static final String TAG = "[PayGooglePlay] ";

    /**
     * Obtained once from the processor in the constructor and handed to the billing manager in
     * init, so purchase updates from the billing client reach the processor.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Static, so every instance shares it; each pay call replaces it, and it stays null until the
     * first pay.
     */
    private static PaymentInfo payInfo;
    /**
     * Set only when the googleplay channel's account adapter is an AccountAdapterGooglePlay;
     * otherwise it keeps whatever an earlier instance stored.
     */
    private static AccountAdapterGooglePlay accountAdapter;

    public PayAdapterGooglePlay() {
        this.purchasesUpdatedListener = GooglePlayPaymentProcessor.getPurchasesUpdatedListener();
        // The channel key is the lowercase form "googleplay", the same key the reflective calls
        // below pass along.
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter("GooglePlay".toLowerCase());
        if (channelAdapterBase.getAccountAdapter() instanceof AccountAdapterGooglePlay) {
            accountAdapter = (AccountAdapterGooglePlay) channelAdapterBase.getAccountAdapter();
        }
    }

    @Override
    public void pay(Activity activity, PaymentInfo paymentInfo, UserInfo userInfo, ChannelSDKCallback callback) {
        // Stored before processing starts, so a later getVerifyOrderExtra call describes this same
        // payment.
        payInfo = paymentInfo;
        GooglePlayPaymentProcessor.processPay(activity, paymentInfo, userInfo, callback);
    }

    @Override
    public void requestInAppProductInfo(Activity activity, List<PaymentInfo> paymentInfoList, ChannelSDKRequestProductCallback callback) {
        GooglePlayProductManager.requestInAppProductInfo(activity, paymentInfoList, callback);
    }

    @Override
    public void requestSubProductInfo(Activity activity, List<PaymentInfo> paymentInfoList, ChannelSDKRequestProductCallback callback) {
        GooglePlayProductManager.requestSubProductInfo(activity, paymentInfoList, callback);
    }

    public void init(Activity activity) {
        GooglePlayBillingManager.init(activity, purchasesUpdatedListener);
    }

    @Override
    public HashMap<String, String> createOrderExtra(PaymentInfo paymentInfo, UserInfo userInfo) {
        return GooglePlayDataConverter.createOrderExtra();
    }

    @Override
    public HashMap<String, String> getVerifyOrderExtra() {
        // Combines the purchases the processor last recorded with the PaymentInfo of the most
        // recent pay call; if pay has not run yet, the payment argument is null.
        return GooglePlayDataConverter.buildVerifyOrderExtra(GooglePlayPaymentProcessor.getPurchaseInfo(), payInfo);
    }

    @Override
    public void queryPurchases(Activity activity, List<PaymentInfo> paymentInfoList, ChannelSDKRequestProductCallback callback) {
        GooglePlayPurchaseManager.queryPurchases(activity, paymentInfoList, callback);
    }

    @Override
    public void consumeAsync(Activity activity, String msg) {
        GooglePlayPurchaseManager.consumePurchases(msg);
    }

    /**
     * 重新连接并查询未完成订单
     *
     * @param activity activity
     */
    public void resume(Activity activity) {
        // Reconnection is started first, but queryPurchases only proceeds when the client already
        // reports CONNECTED, so while the connection is still being set up this call queries
        // nothing.
        GooglePlayBillingManager.startConnection(activity);
        queryPurchases(activity);
    }

    /**
     * @param activity activity
     */
    public void destroy(Activity activity) {
        GooglePlayBillingManager.destroy();
    }

    @Override
    public boolean hasQueryMissOrder() {
        return true;
    }

    @Override
    public boolean needVerifyOrderStatus() {
        return true;
    }

    public static BillingClient getBillingClient() {
        return GooglePlayBillingManager.getBillingClient();
    }

    /**
     * 获取google pay相关的订单信息
     */
    public static List<Purchase> getPurchaseInfo() {
        return GooglePlayPaymentProcessor.getPurchaseInfo();
    }

    /**
     * @param activity activity
     */
    public static void startConnection(Activity activity) {
        GooglePlayBillingManager.startConnection(activity);
    }

    /**
     * @param billingInitListener billingInitListener
     */
    public void setBillingInitListener(BillingInitListener billingInitListener) {
        GooglePlayBillingManager.setBillingInitListener(billingInitListener);
    }

    /**
     * app需要在合适的地点调用此接口来查询未完成订单
     *
     * @param activity activity
     */
    public static void queryPurchases(Activity activity) {
        // check login status first
        if (!checkIsLogin()) {
            // Without a logged-in user the query is skipped and only logged.
            HeLog.d(TAG, "not login");
            return;
        }

        // Requires a client that exists and is connected; otherwise the method returns without
        // doing anything.
        if (GooglePlayBillingManager.getBillingClient() != null && GooglePlayBillingManager.getBillingClient().getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            try {
                // HeSDKPayHelper is loaded by name, and each call creates a fresh instance through
                // its no-argument constructor; any reflection or invocation failure is printed and
                // swallowed, so callers get no error.
                Class<?> findClass = Class.forName("com.misarel.hei.android.helper.HeSDKPayHelper");
                findClass.getDeclaredMethod("queryChannelMissOrder", Activity.class, String.class).invoke(findClass.newInstance(), activity, "GooglePlay".toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Calls HeSDKUserCenter.isLogin() as a static method through reflection and makes it
     * accessible even if it is not public. It returns false when the class or method cannot be
     * found, when the call throws, or when the result is not a Boolean.
     */
    private static boolean checkIsLogin() {
        boolean isLogin = false;
        try {
            Class<?> findClass = Class.forName("com.misarel.hei.android.open.HeSDKUserCenter");
            Method m = findClass.getDeclaredMethod("isLogin");
            m.setAccessible(true);//暴力反射
            Object ret = m.invoke(null);
            if (ret instanceof Boolean) {
                isLogin = (boolean) ret;
            }
        } catch (Exception e) {
            HeLog.e(TAG, "checkIsLogin exception " + e);
        }
        return isLogin;
    }

    /**
     * app在合适的地点调用此接口先预加载所有的商品信息
     *
     * @param activity activity
     */
    public static void requestAllProductInfo(Activity activity) {
        try {
            Class<?> findClass = Class.forName("com.misarel.hei.android.helper.HeSDKPayHelper");
            // Uses the same reflective pattern as the unfinished-order query, but with no login or
            // connection check, so the request is forwarded whatever the billing state.
            findClass.getDeclaredMethod("requestAllProductInfo", Activity.class, String.class).invoke(findClass.newInstance(), activity, "GooglePlay".toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
