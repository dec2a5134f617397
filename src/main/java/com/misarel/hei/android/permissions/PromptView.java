package com.misarel.hei.android.permissions;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner at the top of the activity that says why a permission is being asked for. It is shown
 * while the system permission dialog covers the app; one banner at a time.
 */
public class PromptView {

    private static TextView sTextView;

    public static void addTextView(Activity activity, String text) {
        removeTextView();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setBackgroundColor(Color.parseColor("#CC000000"));
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(textView, params);
        sTextView = textView;
    }

    public static void removeTextView() {
        if (sTextView != null && sTextView.getParent() != null) {
            ((ViewGroup) sTextView.getParent()).removeView(sTextView);
        }
        sTextView = null;
    }
}
