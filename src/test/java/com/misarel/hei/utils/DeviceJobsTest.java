package com.misarel.hei.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.helper.HeSDKHardwareHelper;
import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.hei.unity.UnityPlayerUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.Locale;

public class DeviceJobsTest extends SdkTestBase {

    @Test
    public void nfcAndGpsModulesAnswerTheGame() throws Exception {
        SdkUnityClient.getNfcInfo("Scan", "Hold the card near");
        Intent nfc = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.misarel.hei.utils.HeNfcActivity", nfc.getComponent().getClassName());
        assertEquals("Hold the card near", nfc.getStringExtra("he_nfc_message"));
        // what the NFC module answers when it has read a tag
        JSONObject tag = call("OnNfcInfoResult", () -> HeSDKHardwareHelper.getInstance().processNfcTag(1, "{\"NfcInfo\":\"04A2B3\"}"));
        assertEquals(1, tag.optInt("States"));
        assertEquals("04A2B3", tag.optString("NfcInfo"));

        JSONObject gps = call("OnGpsInfoResult", SdkUnityClient::getGpsInfo);
        assertEquals(0, gps.optInt("States"));
        assertEquals("", gps.optString("GpsInfo"));
    }

    @Test
    public void headsetChangesReachTheGame() {
        assertEquals(0, SdkUnityClient.getHeadSetStatus());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo buds = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        JSONObject on = call("OnHeadphonesLinkResult", () -> shadowOf(audio).addOutputDevice(buds, true));
        assertEquals(1, on.optInt("LinkStates"));
        assertEquals("bluetooth", on.optString("Type"));
        assertEquals(2, SdkUnityClient.getHeadSetStatus());
        JSONObject off = call("OnHeadphonesLinkResult", () -> shadowOf(audio).removeOutputDevice(buds, true));
        assertEquals(0, off.optInt("LinkStates"));
    }

    @Test
    public void vibrationLanguageClipboardAndGestures() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        SdkUnityClient.createOneShot(128, 300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        SdkUnityClient.createWaveform("0,100,50,200", -1);
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf(vibrator).getPattern());
        SdkUnityClient.vibrateCancel();
        assertTrue(shadowOf(vibrator).isCancelled());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        assertTrue(SdkUnityClient.isHapticFeedbackEnabled());

        SdkUnityClient.setDefaultLanguage("zh_hant");
        Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
        assertEquals("zh", locale.getLanguage());
        SdkUnityClient.setClipboard("GIFT-2026");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2026", clip.getPrimaryClip().getItemAt(0).getText().toString());

        View unity = new View(activity);
        activity.addContentView(unity, new FrameLayout.LayoutParams(-1, -1));
        UnityPlayerUtils.updateGestureExclusion(activity, unity);
        unity.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, unity.getSystemGestureExclusionRects().size());
        SdkUnityClient.removeGestureExclusion();
        assertTrue(unity.getSystemGestureExclusionRects().isEmpty());
        SdkUnityClient.updateGestureExclusion();
        assertEquals(2, unity.getSystemGestureExclusionRects().size());
    }

    @Test
    public void recordingAndAchievements() {
        JSONObject rec = call("OnScreenRecordingResult", () -> SdkUnityClient.screenRecording("googleplay", "showRecordBubble"));
        assertEquals(0, rec.optInt("States"));
        assertEquals("showRecordBubble", call("OnScreenRecordingResult", () -> SdkUnityClient.screenRecording("", "showRecordBubble")).optString("RecordVideoResult"));

        SdkUnityClient.achievementsUnlock("first_win", -1);
        SdkUnityClient.achievementsUnlock("collector", 3);
        android.content.SharedPreferences games = activity.getSharedPreferences("com.google.android.gms.games.stub", Context.MODE_PRIVATE);
        assertTrue(games.getBoolean("first_win.unlocked", false));
        assertEquals(3, games.getInt("collector", 0));
        SdkUnityClient.openAchievements();
        settle(100);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
