/*
 * Replacement for com.just.agentweb.WebChromeClient (AgentWeb, not served here): the
 * WebChromeClient a page's owner extends; it drives AgentWeb's progress indicator.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.onProgress(newProgress);
        }
    }
}
