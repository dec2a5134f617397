package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.PlayStore;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.misarel.hei.SdkTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Buying items (callPay), product prices, purchase history and unfinished orders, as a game calls them. */
public class PaymentTest extends SdkTestBase {

    private static String item(String goodsId, String channel, String price) {
        return "{\"goodsId\":\"" + goodsId + "\",\"channelName\":\"" + channel + "\",\"price\":\"" + price
                + "\",\"currency\":\"USD\",\"developerPayload\":\"dp-1\"}";
    }

    private static final String GOLD = item("gold_100", "googleplay", "0.99");

    /**
     * initDc (CN node) downloads the OAID certificate from a fixed CDN through FileDownloader's
     * service; that service is not served here (Robolectric would connect it with no binder), so
     * the binding is refused and nothing leaves 127.0.0.1.
     */
    private void initDc() {
        for (Class<?> service : new Class<?>[]{FileDownloadService.SharedMainProcessService.class,
                FileDownloadService.SeparateProcessService.class}) {
            shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, service));
        }
        SdkUnityClient.initDc("");
    }

    /** What a game does before it sells: data collection, consent, login, then the role enters a server. */
    private void enterGame(String roleId) {
        initDc();
        SdkUnityClient.setConsent(true);
        assertEquals(1, call("OnLogin", () -> SdkUnityClient.login("facebook")).optInt("States"));
        SdkUnityClient.submitRoleData("{\"type\":\"enterServer\",\"userId\":\"" + roleId + "\",\"gameServerId\":\"1\",\"level\":\"3\"}");
        settle(1100);
    }

    /** Waits until the server holds the order in that state. */
    private static void awaitOrderState(String orderId, int state) {
        for (int i = 0; i < 100 && server.orderState(orderId) != state; i++) {
            settle(50);
        }
        assertEquals(state, server.orderState(orderId));
    }

    /** The error codes of every OnPayResult so far, oldest first. */
    private List<Integer> payResults() {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject e : events) {
            if ("OnPayResult".equals(e.optString("EventName"))) {
                codes.add(e.optInt("ErrorCode"));
            }
        }
        return codes;
    }

    /** Closes the game screen (its billing connection with it) and the store's paid answers. */
    @After
    public void closeGame() {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        PlayStore.reset();
    }

    @Test
    public void paidGooglePlayPurchaseIsVerifiedByTheServer() {
        PlayStore.payFlows();
        enterGame("role-paid");
        JSONObject pay = call("OnPayResult", () -> SdkUnityClient.callPay(GOLD));
        assertEquals(pay.toString(), 1, pay.optInt("States"));
        assertEquals(30006, pay.optInt("ErrorCode"));
        assertEquals(2, server.orderState(pay.optString("OrderId")));
        assertFalse("the verified purchase is consumed", PlayStore.owns(pay.optString("OrderId")));
        assertTrue(pay.optString("PaymentExtend"), pay.optString("PaymentExtend").contains("dp-1"));
        // the purchase event reaches Firebase and Facebook
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString(), ShadowLog.getLogsForTag("FirebaseAnalytics")
                .stream().anyMatch(l -> l.msg.startsWith("logEvent purchase")));
        assertTrue(ShadowLog.getLogsForTag("FacebookAppEvents").toString(), ShadowLog.getLogsForTag("FacebookAppEvents")
                .stream().anyMatch(l -> l.msg.startsWith("fb_mobile_purchase 0.99 USD")));
    }

    /** Also order creation: one failed answer is tried again 5 s later, a second failure ends the purchase. */
    @Test
    public void cancelledPurchaseEndsState2AndCancelsTheOrder() {
        enterGame("role-cancel");
        server.failNext("apiv3/payment/safeInit2", 1);
        JSONObject pay = call("OnPayResult", () -> SdkUnityClient.callPay(GOLD));
        assertEquals(pay.toString(), 2, pay.optInt("States"));
        assertEquals(30005, pay.optInt("ErrorCode"));
        awaitOrderState(pay.optString("OrderId"), 16);

        settle(1100);
        server.failNext("apiv3/payment/safeInit2", 2);
        JSONObject failed = call("OnPayResult", () -> SdkUnityClient.callPay(GOLD));
        assertEquals(failed.toString(), 0, failed.optInt("States"));
        assertEquals(30002, failed.optInt("ErrorCode"));
    }

    /** Refusals before any charge: not logged in, no network, a second call within a second, a minor over the limit. */
    @Test
    public void purchasesRefusedBeforeCharging() {
        initDc();
        assertEquals(1, call("OnQueryAllProducts", SdkUnityClient::requestAllProductInfo).optInt("States"));
        SdkUnityClient.logout();
        settle(1100);
        assertEquals(30001, call("OnPayResult", () -> SdkUnityClient.callPay(GOLD)).optInt("ErrorCode"));
        settle(1100);
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            assertEquals(30022, call("OnPayResult", () -> SdkUnityClient.callPay(GOLD)).optInt("ErrorCode"));
        } finally {
            shadowOf(network).setActiveNetworkInfo(connected);
        }
        settle(1100);

        enterGame("role-minor");
        int before = payResults().size();
        SdkUnityClient.callPay(GOLD);
        SdkUnityClient.callPay(GOLD);
        for (int i = 0; i < 200 && payResults().size() < before + 2; i++) {
            settle(50);
        }
        List<Integer> codes = payResults().subList(before, payResults().size());
        assertTrue(codes.toString(), codes.contains(30021));
        assertTrue(codes.toString(), codes.contains(30005));

        // a twelve-year-old (China) may spend at most 50 at once through Alipay or WeChat
        // (the SDK then shows its notice for minors and answers once the player closes it)
        SdkUnityClient.startingRealNameVerification("Li Lei", "11010520140101001X");
        settle(1500);
        JSONObject limited = call("OnPayResult", () -> SdkUnityClient.callPay(item("gold_100", "alipay", "60")));
        assertEquals(limited.toString(), 0, limited.optInt("States"));
        assertEquals(40015, limited.optInt("ErrorCode"));
        SdkUnityClient.logout(); // ends the minor's play-time watch
    }

    /** Pays through Catappult: the SDK opens the order's wallet page (returned). */
    private Intent openWallet() {
        SdkUnityClient.callPay(item("gold_100", "catappult", "0.99"));
        Intent wallet = null;
        for (int i = 0; i < 100 && wallet == null; i++) {
            settle(50);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            wallet = started == null ? null : started.intent;
        }
        assertTrue("the wallet page was not opened", wallet != null);
        return wallet;
    }

    private static String orderOf(Intent wallet) {
        return Uri.parse(wallet.getDataString()).getQueryParameter("orderId");
    }

    /** The player comes back to the game from the wallet. */
    private void backFromWallet() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void catappultOrderIsPolledUntilTheWalletHasPaid() {
        enterGame("role-wallet");
        String orderId = orderOf(openWallet());
        server.markPaid(orderId);
        JSONObject pay = call("OnPayResult", this::backFromWallet);
        assertEquals(pay.toString(), 1, pay.optInt("States"));
        assertEquals(orderId, pay.optString("OrderId"));

        // the wallet closed without paying: cancelled
        Intent second = openWallet();
        JSONObject cancel = call("OnPayResult", () -> {
            shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);
            backFromWallet();
        });
        assertEquals(cancel.toString(), 2, cancel.optInt("States"));
        awaitOrderState(orderOf(second), 16);

        // back from the wallet without paying: four order checks, then the purchase fails
        settle(1000);
        String third = orderOf(openWallet());
        JSONObject unpaid = call("OnPayResult", this::backFromWallet);
        assertEquals(unpaid.toString(), 0, unpaid.optInt("States"));
        assertEquals(third, unpaid.optString("OrderId"));
    }

    @Test
    public void productPricesAndPurchaseHistory() {
        enterGame("role-shop");
        assertTrue(SdkUnityClient.needRequestAllProductInfo());
        JSONObject products = call("OnQueryAllProducts", SdkUnityClient::requestAllProductInfo);
        assertEquals(1, products.optInt("States"));
        assertTrue(products.optString("ProductInfos"), products.optString("ProductInfos").contains("\"goodsId\":\"gold_100\""));
        assertTrue(products.optString("ProductInfos"), products.optString("ProductInfos").contains("\"price\":\"1.00\""));
        // the first commit answers history with nothing
        assertEquals(0, call("OnQueryPurchaseHistory", SdkUnityClient::queryPurchaseHistory).optInt("States"));
    }

    @Test
    public void pendingPurchasePaidLaterIsRecoveredOnEnterServer() {
        PlayStore.payFlowsPending();
        enterGame("role-pending");
        JSONObject pay = call("OnPayResult", () -> SdkUnityClient.callPay(GOLD));
        assertEquals(pay.toString(), 30026, pay.optInt("ErrorCode"));
        PlayStore.completePending();
        JSONObject missed = call("OnQueryMissOrder", () -> SdkUnityClient.submitRoleData(
                "{\"type\":\"enterServer\",\"userId\":\"role-pending\",\"gameServerId\":\"1\"}"));
        assertEquals(missed.toString(), 1, missed.optInt("States"));
        assertTrue(missed.toString(), missed.optString("ProductInfos").contains(pay.optString("OrderId")));
        assertEquals(2, server.orderState(pay.optString("OrderId")));
        assertFalse("the recovered purchase is consumed", PlayStore.owns(pay.optString("OrderId")));
    }
}
