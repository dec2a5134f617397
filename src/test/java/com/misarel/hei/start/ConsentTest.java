/*
 * Checks that privacy consent gates the device id. Refusing makes getDeviceUdid return "0" and
 * logs device_auth with auth_step 2; agreeing returns the Android id and logs auth_step 1. The
 * two-argument setConsent answers on OnAuthResult and can be reversed from the GDPR screen, while
 * the one-argument form only records the choice. Each dcEvent search starts at mark, the event
 * count before the step, so an earlier event cannot satisfy it.
 */
package com.misarel.hei.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.HeGDPRActivity;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Privacy consent and the device id and privacy queries that depend on it. */
public class ConsentTest extends SdkTestBase {
    /**
     * Written into Settings.Secure before each test, so an agreed getDeviceUdid has a known value
     * to return.
     */
    private static final String ANDROID_ID = "a1b2c3d4e5f60789";

    @Before
    public void setAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @Test
    public void consentWithPanelAnswersOnAuthResult() {
        int mark = server.dcEvents().size();
        JSONObject refused = call("OnAuthResult", () -> SdkUnityClient.setConsent(false, true));
        assertEquals(0, refused.optInt("States"));
        assertEquals("user reject", refused.optString("Message"));
        StartChecks.dcEvent(server, mark, "device_auth", "auth_step", "2");
        assertEquals("0", SdkUnityClient.getDeviceUdid());

        // the player allows on the GDPR screen (channel googleplay)
        SdkUnityClient.gdprSetting();
        // gdprSetting starts an activity, and its intent is used to build HeGDPRActivity so the
        // allow button can be clicked.
        HeGDPRActivity gdpr = Robolectric.buildActivity(HeGDPRActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        mark = server.dcEvents().size();
        JSONObject agreed = call("OnAuthResult", () -> gdpr.findViewById(R.id.he_gdpr_btn_allow).performClick());
        assertEquals(1, agreed.optInt("States"));
        // Allowing must both answer States 1 and close the GDPR screen.
        assertTrue(gdpr.isFinishing());
        StartChecks.dcEvent(server, mark, "device_auth", "auth_step", "1");
        assertEquals(ANDROID_ID, SdkUnityClient.getDeviceUdid());

        // gsp_channel_privacy=false
        assertFalse(SdkUnityClient.hasPrivacyDialog());
    }

    @Test
    public void consentWithoutPanelIsRecordedAndKept() {
        int mark = server.dcEvents().size();
        SdkUnityClient.setConsent(false);
        StartChecks.dcEvent(server, mark, "device_auth", "auth_step", "2");
        assertEquals("0", SdkUnityClient.getDeviceUdid());

        mark = server.dcEvents().size();
        SdkUnityClient.setConsent(true);
        StartChecks.dcEvent(server, mark, "device_auth", "auth_step", "1");
        assertEquals(ANDROID_ID, SdkUnityClient.getDeviceUdid());
        assertTrue(HeSharedPreferences.getBoolean(activity, "agreePrivacyPolicy"));
        // With the id cleared after consent, getDeviceUdid returns "1", distinct from the "0" of
        // refusal.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("1", SdkUnityClient.getDeviceUdid()); // agreed, but no Android id
        // After the wait, no event sent to the game during this test may be OnAuthResult.
        settle(1500);
        for (JSONObject e : events) {
            assertFalse("one-argument consent answers nothing: " + e, "OnAuthResult".equals(e.optString("EventName")));
        }
    }
}
