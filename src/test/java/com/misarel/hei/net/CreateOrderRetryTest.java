package com.misarel.hei.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.MD5EncodeUtil;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Order creation (HeSDKPaymentHelper.createOrder2, called as HeSDKPayHelper calls it): a failed first
 * answer is sent once more after 5 s and the reply decrypted; a second failure ends the order.
 */
public class CreateOrderRetryTest extends SdkTestBase {

    @Test
    public void oneFailedAnswerIsRetriedOnce() {
        server.failNext("apiv3/payment/safeInit2", 1);
        String retried = createOrder();
        assertTrue(retried, retried.startsWith("ok "));
        assertEquals(0, server.orderState(retried.substring(3)));

        server.failNext("apiv3/payment/safeInit2", 2);
        String failed = createOrder();
        assertTrue(failed, failed.startsWith("failed"));
    }

    private String createOrder() {
        Parameter header = new Parameter();
        header.add("sdk-appid", HeSDKBuilder.getInstance().getAppId());
        Parameter params = new Parameter();
        params.add("channelName", "googleplay");
        params.add("userId", "tb-user");
        params.add("goodsId", "gold_100");
        params.add("price", "0.99");
        params.add("currency", "USD");
        params.add("sign", MD5EncodeUtil.MD5Encode("gold_100USD0.99YOUR_ORDER_SIGN_KEY").toUpperCase());
        final List<String> result = new CopyOnWriteArrayList<>();
        HeSDKPaymentHelper.getInstance().createOrder2(activity, header, params, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), new HeSDKCreatOrderCallback() {
                    @Override
                    public void onSuccess(String orderId, String msg) {
                        result.add("ok " + orderId);
                    }

                    @Override
                    public void onFailed(String msg) {
                        result.add("failed " + msg);
                    }
                });
        long end = System.currentTimeMillis() + 15_000;
        while (result.isEmpty() && System.currentTimeMillis() < end) {
            settle(50);
        }
        assertEquals(1, result.size());
        return result.get(0);
    }
}
