/*
 * Starts data collection with initDc and checks what reaches the collector and what SdkUnityClient
 * reports. It covers the app_lifecycle start event, the downloaded certificate file, and a game
 * event carrying the hotfix version and a rising sequence id. It also checks the common info,
 * platform, CPU and cache path, and network type changes. Events are found with
 * StartChecks.dcEvent, which polls the server for up to 10 s.
 */
package com.misarel.hei.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** initDc, the game's own events and the DC queries of SdkUnityClient. */
public class DataCollectionTest extends SdkTestBase {

    @Test
    public void gameEventsReachTheCollector() throws Exception {
        // a device language that writes decimals with a comma
        Locale language = Locale.getDefault();
        // Under Locale.GERMANY a locale-formatted decimal would use a comma, but the regex below
        // requires a dot and two decimals, such as 3.25; finally restores the default even if the
        // wait fails.
        Locale.setDefault(Locale.GERMANY);
        JsonObject start;
        try {
            SdkUnityClient.initDc("");
            start = StartChecks.dcEvent(server, "app_lifecycle", "sdk_version", "1.0.0");
        } finally {
            Locale.setDefault(language);
        }
        assertTrue(start.toString(), start.get("device_ram").getAsString().matches("\\d+\\.\\d\\d"));
        // the OAID certificate is downloaded from the settings' host and put in place
        File pem = new File(activity.getFilesDir(), activity.getPackageName() + ".cert.pem");
        // Polls up to 100 times at 100 ms, and the extra settle gives the write time to finish
        // before the first line is checked.
        for (int i = 0; i < 100 && !pem.exists(); i++) {
            settle(100);
        }
        assertTrue(pem.exists());
        settle(100);
        // the backend's certificate, not an error body saved in its place
        assertTrue(new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII).startsWith("-----BEGIN CERTIFICATE-----\n"));
        SdkUnityClient.setGameHotfixVersion("2.0.1");
        // Read before the dc call, so the new event's dcseq_id must be strictly greater.
        int seq = SdkUnityClient.getDcSeqId();
        SdkUnityClient.dc("level_pass", "{\"level\":\"3\"}");
        JsonObject e = StartChecks.dcEvent(server, "level_pass", "level", "3");
        assertEquals("2.0.1", e.get("game_hotfix_version").getAsString());
        assertTrue(Integer.parseInt(e.get("dcseq_id").getAsString()) > seq);

        JSONObject common = new JSONObject(SdkUnityClient.getDcCommonInfo());
        assertEquals("20001", common.getString("appid"));
        // The common info must share the session id with the collected event.
        assertEquals(e.get("dcsession_id").getAsString(), common.getString("dcsession_id"));
        assertEquals("he_gp", SdkUnityClient.getDcPlatform());
        assertFalse(SdkUnityClient.getCPUInfo().isEmpty());
        assertEquals(activity.getCacheDir().getAbsolutePath(), SdkUnityClient.getCachePath());

        // initDc listens for network changes; the network type is lowercased
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network: getNetworkType reports "wifi", the broadcast answer reports
        // "WIFI", and with no active network the type is "no".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("wifi", SdkUnityClient.getNetworkType());
        JSONObject net = call("OnNetWorkResult",
                () -> activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertEquals(1, net.optInt("States"));
        assertEquals("WIFI", net.optString("Type"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("no", SdkUnityClient.getNetworkType());
    }
}
