/*
 * Stand-in for com.just.agentweb.IWebLayout (AgentWeb, not served here): a layout that holds the
 * WebView.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
