/*
 * Checks marketing events through the log lines of the analytics SDKs. It covers a mapped
 * trackEventAnalytics call, events fired on launch, login, role creation and tutorial end, and
 * events driven by a backend DC config, including a retention day and a one-time purchase. It also
 * covers the overseas DC. logged counts lines that start with a text, and awaitLogged polls until
 * one appears. The config test reopens the game twice: the first reopen fetches the settings and
 * the second applies them.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misarel.gsp.android.dc.open.DcOverSea;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.HeSDKActivity;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Marketing events to Firebase, Facebook and Adjust; automatic and config-driven events; the overseas DC. */
public class AnalyticsTest extends SdkTestBase {

    /** How many lines the stand-in SDK of that log tag wrote that start with text. */
    private static long logged(String tag, String text) {
        // This is a prefix match, so "logEvent reach_level_5" counts that event with any bundle.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(text)).count();
    }

    private static void awaitLogged(String tag, String text) {
        // Waits at most 150 times 20 ms, about 3 s.
        for (int i = 0; i < 150 && logged(tag, text) == 0; i++) {
            settle(20);
        }
        assertTrue(tag + ": no " + text + " in " + ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).toList(),
                logged(tag, text) > 0);
    }

    /** The game's screen closes and opens again (the SDK reads its event settings on create). */
    private void reopenGame() {
        // The old screen is destroyed first. UnityPlayer.currentActivity and a new SdkUnityClient
        // then point the SDK at the new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        activity = Robolectric.buildActivity(HeSDKActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new SdkUnityClient(activity);
        settle(500);
    }

    @Test
    public void marketingEventReachesFirebaseFacebookAndAdjust() {
        // The first argument names the event or token for each network, and the second holds the
        // parameters each receives.
        SdkUnityClient.trackEventAnalytics(
                "{\"firebase\":\"level_up\",\"facebook\":\"fb_level_up\",\"adjust\":\"lv5tok\"}", "{\"level\":\"5\"}");
        awaitLogged("FirebaseAnalytics", "logEvent level_up Bundle[{level=5}]");
        awaitLogged("FacebookAppEvents", "fb_level_up Bundle[{level=5}]");
        awaitLogged("Adjust", "event lv5tok {");
        // Adjust must have logged the event exactly once.
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString(), logged("Adjust", "event lv5tok") == 1);
    }

    @Test
    public void automaticEventsOfLaunchLoginRegisterAndTutorial() {
        awaitLogged("FirebaseAnalytics", "logEvent launch");
        SdkUnityClient.setConsent(true);
        // Consent comes first, and the login must answer States 1 before role data is submitted.
        assertEquals(1, call("OnLogin", () -> SdkUnityClient.login("facebook")).optInt("States"));
        SdkUnityClient.submitRoleData("{\"type\":\"enterServer\",\"userId\":\"role-auto\",\"gameServerId\":\"1\"}");
        awaitLogged("FirebaseAnalytics", "logEvent login");
        awaitLogged("FacebookAppEvents", "login");
        // createRole must produce the registration events, and tutorialFinish produces
        // tutorialfinish.
        SdkUnityClient.submitRoleData("{\"type\":\"createRole\",\"userId\":\"role-auto\",\"roleCTime\":\"1700000000\"}");
        awaitLogged("FirebaseAnalytics", "logEvent Registration");
        awaitLogged("FacebookAppEvents", "fb_mobile_complete_registration");
        SdkUnityClient.submitRoleData("{\"type\":\"tutorialFinish\",\"userId\":\"role-auto\"}");
        awaitLogged("FirebaseAnalytics", "logEvent tutorialfinish");
    }

    @Test
    public void configDrivenEventsLocalServerAndRetention() {
        // This config has three rules. lvl_5 turns game_progress with level 5 into reach_level_5.
        // first_gem, distinct and server-processed, turns shop with item gem into first_gem_buy.
        // day_3 sends retention_day_3.
        JsonObject ret = JsonParser.parseString("{\"configVersion\":\"7\",\"config\":["
                + "{\"event_name\":\"lvl_5\",\"event_extra\":true,\"network\":{\"firebase\":\"reach_level_5\"},"
                + "\"schema\":[{\"event_value\":\"game_progress\"},{\"event_type\":\"level\",\"event_value\":\"5\"}]},"
                + "{\"event_name\":\"first_gem\",\"distinct\":true,\"server_process\":true,\"network\":{\"facebook\":\"first_gem_buy\"},"
                + "\"schema\":[{\"event_value\":\"shop\"},{\"event_type\":\"item\",\"event_value\":\"gem\"}]},"
                + "{\"event_name\":\"day_3\",\"network\":{\"firebase\":\"retention_day_3\"},\"schema\":[{\"event_value\":\"retention\"}]}]}")
                .getAsJsonObject();
        server.setDcConfig(ret);
        // the first launch was two days ago
        Calendar first = Calendar.getInstance();
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        first.add(Calendar.DAY_OF_MONTH, -2);
        HeSharedPreferences.put(activity, "he_keepevent_time", first.getTimeInMillis() / 1000);
        try {
            reopenGame(); // fetches the settings
            settle(500);
            reopenGame(); // the next start (the third day) applies them
            awaitLogged("FirebaseAnalytics", "logEvent retention_day_3");

            // Level 4 does not match the schema and level 5 does, so reach_level_5 must be logged
            // exactly once.
            SdkUnityClient.dc("game_progress", "{\"level\":\"4\"}");
            SdkUnityClient.dc("game_progress", "{\"level\":\"5\"}");
            awaitLogged("FirebaseAnalytics", "logEvent reach_level_5 Bundle[{level=5}]");
            assertEquals(1, logged("FirebaseAnalytics", "logEvent reach_level_5"));

            // The extra parameters, such as order_id, must appear in the Facebook log.
            SdkUnityClient.dc("shop", "{\"item\":\"gem\",\"order_id\":\"o-1\",\"price\":\"1.99\",\"currecny\":\"USD\"}");
            awaitLogged("FacebookAppEvents", "first_gem_buy");
            assertTrue(ShadowLog.getLogsForTag("FacebookAppEvents").toString(),
                    ShadowLog.getLogsForTag("FacebookAppEvents").stream().anyMatch(l -> l.msg.contains("order_id=o-1")));
            // Repeating the same purchase must not log first_gem_buy again, since the rule is
            // distinct.
            SdkUnityClient.dc("shop", "{\"item\":\"gem\",\"order_id\":\"o-1\",\"price\":\"1.99\",\"currecny\":\"USD\"}");
            settle(500);
            assertEquals(1, logged("FacebookAppEvents", "first_gem_buy"));
        } finally {
            // The config is cleared in finally so later tests see the default.
            server.setDcConfig(null);
        }
    }

    @Test
    public void overseasDataCollection() {
        // Events sent through dc and dcRecord must reach the collector with their name in
        // game_event, and stage_clear must also carry game_appid game-77.
        DcOverSea.dcInit(activity, "game-77");
        settle(500);
        DcOverSea.dc("stage_clear", "{\"stage\":\"3\"}");
        Map<String, String> boss = new HashMap<>();
        boss.put("boss", "dragon");
        DcOverSea.dcRecord("boss_kill", boss);
        boolean stage = false;
        boolean killed = false;
        // All collected events are rescanned on each pass, up to 150 passes of 40 ms, until both
        // flags are set.
        for (int i = 0; i < 150 && !(stage && killed); i++) {
            settle(40);
            for (JsonObject e : server.dcEvents()) {
                // Events without game_event count as an empty name, so they match neither check.
                String game = e.has("game_event") ? e.get("game_event").getAsString() : "";
                stage |= "stage_clear".equals(game) && "3".equals(e.get("stage").getAsString())
                        && "game-77".equals(e.get("game_appid").getAsString());
                killed |= "boss_kill".equals(game) && "dragon".equals(e.get("boss").getAsString());
            }
        }
        assertTrue("stage_clear not collected", stage);
        assertTrue("boss_kill not collected", killed);
    }
}
