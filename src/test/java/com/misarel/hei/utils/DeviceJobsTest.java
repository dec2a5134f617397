/*
 * Exercises the device-facing game calls against Robolectric's shadows of the Android services:
 * NFC reading, GPS, headset changes, vibration, language, clipboard, gesture exclusion, screen
 * recording, achievements and the launcher icon. Each test sets the shadow state a real device
 * would have, makes the call, and then reads back either the event the game receives or the change
 * on the shadowed service. The icon test shows that a switch takes effect only when the game
 * pauses and resumes.
 */
package com.misarel.hei.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.helper.HeSDKUtilsHelper;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.hei.unity.UnityPlayerUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class DeviceJobsTest extends SdkTestBase {

    @Test
    public void nfcTagReachesTheGame() {
        // The package manager is told the device has NFC before the call that starts the scan
        // screen.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        SdkUnityClient.getNfcInfo("Scan", "Hold the card near");
        // The scan screen is built from the intent the game activity started, and that intent
        // carries the message shown in the screen.
        ActivityController<HeNfcActivity> screen = Robolectric.buildActivity(HeNfcActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        HeNfcActivity nfc = screen.get();
        assertEquals("Hold the card near", ((TextView) nfc.findViewById(R.id.he_nfc_tv_msg)).getText().toString());
        // While the screen is resumed, it holds the adapter's foreground dispatch, so tags are
        // sent to it.
        assertSame(nfc, shadowOf(NfcAdapter.getDefaultAdapter(nfc)).getEnabledActivity());
        // A tag is simulated as an NDEF-discovered intent with one text record; the answer carries
        // the record's text without its language code.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[]{new NdefMessage(NdefRecord.createTextRecord("en", "card-04A2B3"))});
        // Foreground dispatch hands a tag to the screen through newIntent; the screen then answers
        // OnNfcInfoResult and finishes.
        JSONObject read = call("OnNfcInfoResult", () -> screen.newIntent(tag));
        assertEquals(1, read.optInt("States"));
        assertEquals("card-04A2B3", read.optString("NfcInfo"));
        assertTrue(nfc.isFinishing());

        // closed without a tag
        SdkUnityClient.getNfcInfo("Scan", "Hold the card near");
        HeNfcActivity again = Robolectric.buildActivity(HeNfcActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Closing without a tag answers state 0 with an empty NfcInfo.
        JSONObject closed = call("OnNfcInfoResult", () -> again.findViewById(R.id.he_nfc_btn_close).performClick());
        assertEquals(0, closed.optInt("States"));
        assertEquals("", closed.optString("NfcInfo"));
    }

    @Test
    public void gpsLocationReachesTheGame() {
        // Without the fine-location permission, the call answers state 0 with the message checked
        // below.
        JSONObject denied = call("OnGpsInfoResult", SdkUnityClient::getGpsInfo);
        assertEquals(0, denied.optInt("States"));
        assertEquals("未获得定位权限", denied.optString("Message"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(2.25);
        // A last-known GPS fix is planted, and the answer joins latitude and longitude with a
        // comma, so 48.5 and 2.25 give 48.5,2.25.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        JSONObject gps = call("OnGpsInfoResult", SdkUnityClient::getGpsInfo);
        assertEquals(1, gps.optInt("States"));
        assertEquals("48.5,2.25", gps.optString("GpsInfo"));
    }

    @Test
    public void headsetChangesReachTheGame() {
        // No output device is connected yet, so the status starts at 0.
        assertEquals(0, SdkUnityClient.getHeadSetStatus());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo buds = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        // Adding a Bluetooth A2DP output answers LinkStates 1 with type bluetooth and moves the
        // status to 2.
        JSONObject on = call("OnHeadphonesLinkResult", () -> shadowOf(audio).addOutputDevice(buds, true));
        assertEquals(1, on.optInt("LinkStates"));
        assertEquals("bluetooth", on.optString("Type"));
        assertEquals(2, SdkUnityClient.getHeadSetStatus());
        // a screen joins while the buds stay connected
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build(), true);
        // An HDMI output does not change the status, which stays 2 while the buds remain
        // connected.
        settle(100);
        assertEquals(2, SdkUnityClient.getHeadSetStatus());
        // Removing the buds answers LinkStates 0.
        JSONObject off = call("OnHeadphonesLinkResult", () -> shadowOf(audio).removeOutputDevice(buds, true));
        assertEquals(0, off.optInt("LinkStates"));
    }

    @Test
    public void vibrationLanguageClipboardAndGestures() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Only the duration is checked; the shadow records 300 ms.
        SdkUnityClient.createOneShot(128, 300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // The pattern string is split on commas into the array 0, 100, 50, 200; a repeat of -1
        // plays it once.
        SdkUnityClient.createWaveform("0,100,50,200", -1);
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf(vibrator).getPattern());
        SdkUnityClient.vibrateCancel();
        assertTrue(shadowOf(vibrator).isCancelled());
        // Haptic feedback is read from the system setting, so the setting is written as 1 first.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        assertTrue(SdkUnityClient.isHapticFeedbackEnabled());

        // zh_hant gives the locale language zh, and zh_hans then gives the country CN.
        SdkUnityClient.setDefaultLanguage("zh_hant");
        Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
        assertEquals("zh", locale.getLanguage());
        SdkUnityClient.setDefaultLanguage("zh_hans");
        assertEquals("CN", activity.getResources().getConfiguration().getLocales().get(0).getCountry());
        // The text is read back as the first item of the primary clip.
        SdkUnityClient.setClipboard("GIFT-2026");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2026", clip.getPrimaryClip().getItemAt(0).getText().toString());

        View unity = new View(activity);
        // A full-size view is added and registered, and its exclusion rectangles are set on the
        // next global layout, two of them.
        activity.addContentView(unity, new FrameLayout.LayoutParams(-1, -1));
        UnityPlayerUtils.updateGestureExclusion(activity, unity);
        unity.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, unity.getSystemGestureExclusionRects().size());
        // Removing the exclusion clears every rectangle, and updating it restores the same two.
        SdkUnityClient.removeGestureExclusion();
        assertTrue(unity.getSystemGestureExclusionRects().isEmpty());
        SdkUnityClient.updateGestureExclusion();
        assertEquals(2, unity.getSystemGestureExclusionRects().size());
    }

    @Test
    public void recordingAndAchievements() {
        // Recording through googleplay answers state 0 here.
        JSONObject rec = call("OnScreenRecordingResult", () -> SdkUnityClient.screenRecording("googleplay", "showRecordBubble"));
        assertEquals(0, rec.optInt("States"));
        // With an empty channel, the answer echoes the requested action in RecordVideoResult.
        assertEquals("showRecordBubble", call("OnScreenRecordingResult", () -> SdkUnityClient.screenRecording("", "showRecordBubble")).optString("RecordVideoResult"));

        // A step of -1 unlocks the achievement outright, while 3 stores an incremental count; both
        // land in the preferences checked below.
        SdkUnityClient.achievementsUnlock("first_win", -1);
        SdkUnityClient.achievementsUnlock("collector", 3);
        android.content.SharedPreferences games = activity.getSharedPreferences("com.google.android.gms.games.stub", Context.MODE_PRIVATE);
        assertTrue(games.getBoolean("first_win.unlocked", false));
        assertEquals(3, games.getInt("collector", 0));
        SdkUnityClient.openAchievements();
        settle(100);
        // Opening achievements starts the view-achievements intent for a result.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void launcherIconSwitchesWhenTheGamePauses() {
        HeSDKUtilsHelper icons = HeSDKUtilsHelper.getInstance();
        PackageManager pm = activity.getPackageManager();
        ComponentName spring = new ComponentName(activity, "com.misarel.switchicon.IconAliaSpring");
        ComponentName standard = new ComponentName(activity, "com.misarel.switchicon.IconAliaDefault");
        // switchIcon records the choice and shows the success toast, but the alias keeps its
        // default state until the game pauses.
        assertTrue(icons.switchIcon(activity, "spring"));
        assertEquals("Hei SDK icon switch succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(spring));
        // On pause, the chosen alias is enabled and the default one disabled.
        controller.pause().resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(spring));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(standard));

        // A name with no alias is refused with the failure toast and returns false.
        assertFalse(icons.switchIcon(activity, "winter"));
        assertEquals("Hei SDK icon switch failed", ShadowToast.getTextOfLatestToast());
        // Switching back to default swaps the two aliases again on the next pause.
        assertTrue(icons.switchIcon(activity, "default"));
        controller.pause().resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(standard));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(spring));
    }
}
