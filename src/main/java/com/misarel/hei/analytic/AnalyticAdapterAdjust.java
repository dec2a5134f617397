/*
 * Forwards an analytics event to the Adjust SDK, copying each map entry onto the event as a
 * callback parameter.
 */
package com.misarel.hei.analytic;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import java.util.Map;

public class AnalyticAdapterAdjust extends AnalyticAdapterBase {
    private static final String TAG = "[Adjust] ";

    @Override
    public void onEvent(Activity activity, String eventName, Map<String, String> params) {
        HeLog.d(TAG + "eventName : " + eventName);
        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        // A null or empty map sends the event with no callback parameters; the event name is
        // passed unchanged as the Adjust event token.
        if (params != null && params.size() > 0){
            for (Map.Entry<String,String> e : params.entrySet()){
                adjustEvent.addCallbackParameter(e.getKey(),e.getValue());
            }
        }
        Adjust.trackEvent(adjustEvent);
    }
}
