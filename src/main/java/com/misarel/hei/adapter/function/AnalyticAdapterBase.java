/*
 * Base event sink whose onEvent ignores every event until a subclass overrides it.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import java.util.Map;

public class AnalyticAdapterBase {
    public void onEvent(Activity activity, String eventName, Map<String, String> data) {
    }

}
