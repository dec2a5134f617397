/*
 * Checks the web screens that the Unity-facing calls showWebPage and showCommunity start, inside
 * the SdkTestBase sandbox. open runs a call, takes the next activity that the base's activity
 * started, checks that it is WebActivity and builds it with that intent. load hands a URL to the
 * page's WebViewClient through the base's call and returns the OnOpenWebResult message that the
 * game receives as a JSONObject.
 */
package com.misarel.hei.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.webview.EntryActivity;
import com.misarel.webview.Sdk_config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

public class WebPageTest extends SdkTestBase {

    private ActivityController<WebActivity> open(Runnable call) {
        call.run();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private JSONObject load(ActivityController<WebActivity> web, String url) {
        WebView view = web.get().webView;
        return call("OnOpenWebResult", () -> shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void webPagesSendMessagesAndCloseToTheGame() {
        String page = "http://127.0.0.1/notice.html";
        ActivityController<WebActivity> web = open(() -> SdkUnityClient.showWebPage(page, "landscape"));
        assertEquals(page, shadowOf(web.get().webView).getLastLoadedUrl());
        assertEquals("landscape", web.get().getIntent().getStringExtra("orientation"));
        JSONObject msg = load(web, "hemsg://sdk.misarel.com?gift=42");
        assertEquals(1, msg.optInt("States"));
        assertEquals("gift=42", msg.optString("Message"));
        WebView view = web.get().webView;
        // The close action is consumed (the method returns true) and finishes the activity, but
        // States 2 is only sent when the activity is destroyed.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "heaction://sdk.misarel.com?type=close"));
        assertTrue(web.get().isFinishing());
        assertEquals(2, call("OnOpenWebResult", web::destroy).optInt("States"));

        // In the eight-argument form, the third number, 30, is read back as the "top" extra.
        web = open(() -> SdkUnityClient.showWebPage(page, "landscape", 10, 20, 30, 40, "", ""));
        assertEquals(30, web.get().getIntent().getIntExtra("top", 0));
        // Destroyed after pause and stop, with no close action first, the game gets States 0
        // rather than the 2 sent after a close.
        assertEquals(0, call("OnOpenWebResult", web.pause().stop()::destroy).optInt("States"));

        // In the JSON form, marginLeft and marginTop end up on he_rel_bg's layout params, and
        // orientation still travels as an intent extra.
        web = open(() -> SdkUnityClient.showWebPage("{\"url\":\"" + page + "\",\"orientation\":\"portrait\",\"marginLeft\":10,\"marginTop\":5}"));
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) web.get().he_rel_bg.getLayoutParams();
        assertEquals(10, margins.leftMargin);
        assertEquals(5, margins.topMargin);
        assertEquals("portrait", web.get().getIntent().getStringExtra("orientation"));
        // the one-argument form takes JSON; anything else answers "closed" at once
        assertEquals(2, call("OnOpenWebResult", () -> SdkUnityClient.showWebPage(page)).optInt("States"));
    }

    @Test
    public void communityOpensWithItsTabs() {
        // "first":"service" puts the service tab at index 0 and community at 1; padding becomes
        // the top icon padding; userId is sent as "uid", next to an "app" value that this JSON
        // does not carry.
        SdkUnityClient.showCommunity("{\"roleid\":\"r1\",\"useRaiders\":false,\"first\":\"service\",\"userId\":\"u7\",\"padding\":4}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), intent.getComponent().getClassName());
        Sdk_config config = (Sdk_config) intent.getSerializableExtra("sdk_config");
        assertEquals(4, config.getTop_icon_padding());
        assertTrue(config.getTab_configs().get(0).getTab_url().endsWith("/service"));
        assertTrue(config.getTab_configs().get(1).getTab_url().endsWith("/community"));
        HashMap<?, ?> user = (HashMap<?, ?>) intent.getSerializableExtra("userInfo");
        assertEquals("u7", user.get("uid"));
        assertEquals("30001", user.get("app"));
        // The EntryActivity built from that intent stays open, so the Sdk_config and userInfo
        // extras were accepted.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        assertFalse(entry.isFinishing());
        TabLayout tabs = entry.findViewById(entry.getResources().getIdentifier("tabLayout", "id", entry.getPackageName()));
        assertEquals("one tab a section, the chosen one first", 2, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
