/*
 * Opens an external payment screen for an order, then asks the game server whether the order was
 * paid. pay stores the order, user and callback in shared fields and launches osp_url with
 * startActivityForResult. A result code of 0 reports a cancel. Otherwise the next resume starts
 * quaryOrders, which reports back through the stored callback. pay must run first, since resume
 * and quaryOrders read what it sets.
 */
package com.misarel.hei.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayAdapterCatappult extends PayAdapterBase {
    private static final String TAG = "[PayCatappult] ";
    /**
     * Read by the static polling code. It is cleared after a cancel so that resume skips the
     * server query.
     */
    public static ChannelSDKCallback channelSDKCallback;
    private static final int cataRequestCode = 200003;
    /**
     * Reset by pay and incremented before each request, which caps polling at four requests per
     * order.
     */
    private static int index = 0;
    private static String orderId = "";
    private static String userId = "";
    /**
     * Set by pay and cleared by the first resume afterwards, so the server is queried once per
     * payment rather than on every resume.
     */
    private boolean goPay = false;

    @Override
    public void pay(Activity activity, PaymentInfo paymentInfo, UserInfo userInfo, ChannelSDKCallback callback) {
        channelSDKCallback = callback;

        userId = userInfo.getUserID();
        orderId = paymentInfo.getOrderId();
        index = 0;
        goPay = true;
        try {
            HeLog.d(TAG + " getResponse : " + paymentInfo.getResponse());
            // A malformed response, or no activity able to open the URL, ends in the catch below
            // and is reported as a cancel.
            JSONObject obj = new JSONObject(paymentInfo.getResponse());
            String ospUrl = obj.optString("osp_url");
            HeLog.d(TAG + " osp_url : " + ospUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ospUrl));
            // Without the wallet, any app that handles the URL may open it.
            if (isAppCoinsWalletInstalled(activity)) {
                intent.setPackage("com.appcoins.wallet");
            }

            activity.startActivityForResult(intent,cataRequestCode);
        } catch (Exception e) {
            HeLog.e(TAG, e.getMessage(), e);
            channelSDKCallback.onResult(2, 0, "Cancel");
        }

    }

    private static boolean isAppCoinsWalletInstalled(Activity activity) {
        PackageManager manager = activity.getApplicationContext().getPackageManager();
        Intent appCoinsPayIntent = new Intent(Intent.ACTION_VIEW);
        // Checks only that some app handles a plain view intent. getPackageInfo then confirms the
        // wallet itself by throwing when the package is absent.
        if (appCoinsPayIntent.resolveActivity(manager) != null) {
            try {
                manager.getPackageInfo("com.appcoins.wallet", PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void resume(Activity activity) {
        if (channelSDKCallback != null && goPay) {
            goPay = false;
            quaryOrders(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED. Android delivers results before onResume, so
        // clearing the callback here stops resume from querying.
        if (requestCode == cataRequestCode && resultCode == 0) {
            if (channelSDKCallback != null) {
                channelSDKCallback.onResult(2, 0, "Cancel");
                channelSDKCallback = null;
            }
        }
    }


    // Polls the server for the order state, retrying a few times while it is not yet paid
    public static void quaryOrders(final Activity mActivity) {
        // Without both IDs there is nothing to query, so the failure result is sent at once.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(userId)) {
            channelSDKCallback.onResult(0, 0, "");
            return;
        }
        UIUtils.showLoadingDialog(mActivity);
        Parameter params = new Parameter();
        params.add("orderIds", orderId);
        params.add("userId", userId);
        index++;
        HeSDKPaymentHelper.getInstance().queryMissOrders(mActivity, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String s) {
                if (resultCode == ResultCode.SUCCESS) {
                    try {
                        // An empty array throws and goes to the failure branch. A missing state
                        // reads as 0 and counts as unpaid.
                        int status = new JSONArray(s).getJSONObject(0).optInt("state");
                        if (status == 2) {
                            UIUtils.hideLoadingDialog(mActivity);
                            channelSDKCallback.onResult(1, 0, "");
                        } else {
                            // Trace: queries made at index 1, 2 and 3 retry after 2000 ms, and the
                            // fourth, at index 4, reports failure. The loading dialog stays up
                            // across the retries.
                            if (index < 4) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        HeLog.e(TAG + "订单未查询到,即将重试 " + orderId);
                                        quaryOrders(mActivity);
                                    }
                                }, 2000);
                            } else {
                                UIUtils.hideLoadingDialog(mActivity);
                                channelSDKCallback.onResult(0, 0, "");
                            }
                        }
                    } catch (JSONException e) {
                        UIUtils.hideLoadingDialog(mActivity);
                        HeLog.e(TAG + "数据解析异常" + e.getMessage());
                        channelSDKCallback.onResult(0, 0, "");
                    }
                } else {
                    HeLog.e(TAG + "订单查询失败");
                    UIUtils.hideLoadingDialog(mActivity);
                    channelSDKCallback.onResult(0, 0, "");
                }
            }

        });
    }

}
