package com.misarel.hei.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.kv.HeKV;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The game's start: HeSDKApplication (settings, hosts, session id, data collection, channel
 * adapters), HeSDKActivity relaying its lifecycle to the adapters, and new SdkUnityClient(activity).
 */
public class StartUpTest extends SdkTestBase {

    @Test
    public void gameStartPreparesTheSdk() {
        // data collection built from the settings, under this start's session id
        String session = HeKV.getInstance().getString("session_id");
        assertFalse(session.isEmpty());
        JsonObject launch = StartChecks.dcEvent(server, "app_lifecycle", "load_step", "-1");
        assertEquals("20001", launch.get("appid").getAsString());
        assertEquals("he_gp", launch.get("user_platform").getAsString());
        assertEquals(session, launch.get("dcsession_id").getAsString());
        // the config host from the settings answered: the front config was saved
        assertTrue(new File(activity.getCacheDir(), "HotConfig/front_config.json").exists());
        // a channel adapter's onCreateApplication, then the activity's onResume relayed once
        assertEquals(1, StartChecks.logCount("Adjust", "started in sandbox with app token abc123def456"));
        assertEquals(1, StartChecks.logCount("Adjust", "session resumed"));
        // the content view's layout reaches the game through SdkUnityClient.sendMessage
        JSONObject size = null;
        for (JSONObject e : events) {
            if ("OnWindowSizeChanged".equals(e.optString("EventName"))) {
                size = e;
            }
        }
        assertTrue("no OnWindowSizeChanged: " + events, size != null);
        assertEquals(activity.findViewById(android.R.id.content).getWidth(), size.optInt("Width"));
        assertTrue(size.optInt("Height") > 0);
        assertEquals(1, size.optInt("States"));
    }
}
