/*
 * Replacement for com.just.agentweb.WebViewClient (AgentWeb, not served here): the WebViewClient
 * a page's owner extends; its overrides call super, where AgentWeb does its part: links to other
 * apps, the progress indicator and the main-frame error view.
 */
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return agentWeb != null && agentWeb.openOtherPage(request.getUrl());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (agentWeb != null) {
            agentWeb.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (agentWeb != null) {
            agentWeb.onProgress(100);
        }
    }

    /**
     * Called by the platform for main-frame errors only.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (agentWeb != null) {
            agentWeb.showErrorView();
        }
    }
}
