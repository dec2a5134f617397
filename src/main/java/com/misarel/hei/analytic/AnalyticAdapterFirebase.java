/*
 * Logs analytics events through the shared FirebaseAnalytics instance held by
 * BasicAdapterFirebase, which must be assigned before the first event. A purchase becomes currency
 * and value parameters. Other events carry their map entries as string parameters.
 */
package com.misarel.hei.analytic;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.BasicAdapterFirebase;

import java.util.Map;

public class AnalyticAdapterFirebase extends AnalyticAdapterBase {
    private static final String TAG = "[Firebase] ";

    @Override
    public void onEvent(Activity activity, String eventName, Map<String, String> data) {
        HeLog.d(TAG + "eventName : " + eventName);
        Bundle bundle = new Bundle();
        if ("purchase".equals(eventName)) {
            String currency = data.get("currecny");
            String price = data.get("price");
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            // The price string is parsed to a double, e.g. "4.99" becomes 4.99; other purchase
            // entries are not sent.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(price));
        } else if (data != null && data.size() > 0) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        BasicAdapterFirebase.mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
