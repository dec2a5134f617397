/*
 * Sends analytics events to the Facebook AppEventsLogger unless manifest metadata turns automatic
 * event logging off. Purchase, register and tutorialfinish map to Facebook's standard events. Any
 * other name is logged as a custom event, with the map copied into a Bundle.
 */
package com.misarel.hei.analytic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class AnalyticAdapterFacebook extends AnalyticAdapterBase {
    private static final String TAG = "[AnalyticFaceBook] ";

    @Override
    public void onEvent(Activity activity, String eventName, Map<String, String> data) {
        HeLog.d(TAG + "eventName : " + eventName);
        // Only the exact string "false" disables logging; a missing or different value lets events
        // through.
        if ("false".equals(CommonUtils.getMetedataStr(activity, "com.facebook.sdk.AutoLogAppEventsEnabled"))) {
            HeLog.d(TAG + "FB 自动上报关闭");
            return;
        }
        Bundle parameters = new Bundle();
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        if ("purchase".equals(eventName)) {
            // A purchase reads the currency code from the "currecny" key and the amount from
            // "price"; other entries are ignored.
            String currencyType = data.get("currecny");
            String price = data.get("price");
            Currency currency = TextUtils.isEmpty(currencyType) ? null : Currency.getInstance(currencyType);
            HeLog.d(TAG + "price : " + price);
            // A non-null currency implies a non-empty code, so a purchase is logged only when a
            // code is given, e.g. "USD" and "4.99" log 4.99 USD; an unknown code or a non-numeric
            // price throws.
            if (!TextUtils.isEmpty(currencyType) || currency != null) {
                BigDecimal bigDecimal = new BigDecimal(price);
                logger.logPurchase(bigDecimal, currency);
            }else{
                HeLog.d(TAG + "price:" + price + "  currency:" + currencyType);
            }
        }
        else if ("register".equals(eventName)) {
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,parameters);
        }
        else if ("tutorialfinish".equals(eventName)) {
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
        }
        else{
            if (data != null && data.size() > 0){
                for (Map.Entry<String,String> e : data.entrySet()){
                    parameters.putString(e.getKey(),e.getValue());
                }
            }
            logger.logEvent(eventName,parameters);
        }
    }
}
