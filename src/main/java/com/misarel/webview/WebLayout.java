/*
 * Supplies AgentWeb with a custom layout. It inflates the layout resource named "fragment_twk_web"
 * and finds the child with id "webView", both looked up by name in the app's package at runtime.
 */
package com.misarel.webview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.IWebLayout;

public class WebLayout implements IWebLayout {

    private Activity mActivity;
    private final LinearLayout mTwinklingRefreshLayout;

    public WebLayout(Activity activity) {
        int webViewId = 0;
        // getIdentifier returns 0 when the name is absent, and inflating id 0 throws.
        webViewId = activity.getResources().getIdentifier("fragment_twk_web", "layout",
                activity.getPackageName());
        mActivity = activity;
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's layout params are not applied here.
        mTwinklingRefreshLayout = (LinearLayout)layoutInflater.inflate(webViewId, null);

        mWebView = (WebView) mTwinklingRefreshLayout.findViewById(activity.getResources().getIdentifier("webView", "id", activity.getPackageName()));
    }

    @Override
    public ViewGroup getLayout() {
        return mTwinklingRefreshLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Field initializers run before the constructor body, so this null never overwrites the value
     * set there.
     */
    private WebView mWebView = null;

}
