/*
 * Tests the APK update path: download into the cache directory, checksum checks and install. Each
 * download is read through OnUpdateResult answers, polling past progress answers until a final
 * one. The scenario runs from a refused space check, through a server failure and an empty URL, to
 * a good download. It then checks MD5 lookups, an install refused for a wrong checksum, a real
 * install Intent and cleanup.
 */
package com.misarel.hei.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.stubs.server.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.math.BigInteger;
import java.security.MessageDigest;

/** One test: FileDownloader keeps its service binding for the life of the process, and a test starts a new app. */
public class AppUpdateTest extends SdkTestBase {

    /**
     * Silent download by default.
     */
    private JSONObject download(String url) {
        return download(url, true);
    }

    /** The first answer that is not progress (2). */
    private JSONObject download(String url, boolean silent) {
        JSONObject r = call("OnUpdateResult", () -> SdkUnityClient.gameUpdate(false, url, silent));
        // Up to 250 polls of 40 ms, about ten seconds, each time taking the newest event while it
        // is still progress.
        for (int i = 0; i < 250 && r.optInt("States") == 2; i++) {
            settle(40);
            r = events.get(events.size() - 1);
        }
        return r;
    }

    @Test
    public void downloadsChecksAndInstallsTheApk() throws Exception {
        // The MD5 of the served APK as 32 lowercase hex digits; %032x keeps leading zeros that
        // BigInteger drops.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(BackendServer.apk())));
        String host = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_login_host");
        SdkUnityClient.setConsent(true);
        // Nothing has been downloaded yet, so an unchecked install has nothing to install.
        assertFalse(SdkUnityClient.installApk(false, ""));
        // less room than the APK: the downloader, told the size, refuses it and the game hears of a failure
        ShadowStatFs.registerStats(activity.getCacheDir(), 100, 10, 10);
        assertEquals(0, download(host + "download/game.apk", false).optInt("States"));
        settle(500);
        // Clears whatever the refused attempt left before space is restored.
        SdkUnityClient.cleanDownLoad();
        ShadowStatFs.registerStats(activity.getCacheDir(), 100_000, 50_000, 50_000);
        // One failed server answer makes the next download fail; the empty URL after it fails on
        // its own.
        server.failNext("download/game.apk", 1);
        assertEquals(0, download(host + "download/game.apk").optInt("States"));
        assertEquals(0, download("").optInt("States"));

        assertEquals(1, download(host + "download/game.apk").optInt("States"));
        // An uppercase digest is accepted, and a digest that doesn't match gives false.
        assertTrue(SdkUnityClient.isDownLoad(md5.toUpperCase()));
        assertFalse(SdkUnityClient.isDownLoad("0123"));
        assertEquals(1, call("OnDownLoadResult", () -> SdkUnityClient.isDownLoadAsync(md5)).optInt("States"));
        // a wrong checksum refuses the install and drops the download
        assertFalse(SdkUnityClient.installApk(true, "00000000000000000000000000000000"));
        // The refused install also dropped the file, so a fresh download is needed before the
        // install below.
        assertFalse(SdkUnityClient.isDownLoad(md5));

        assertEquals(1, download(host + "download/game.apk").optInt("States"));
        assertTrue(SdkUnityClient.installApk(true, md5));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over by content URI, not a file path.
        assertEquals("content", install.getData().getScheme());

        SdkUnityClient.cleanDownLoad();
        assertFalse(SdkUnityClient.isDownLoad(md5));
        // After cleanup the async check answers 0 as well.
        assertEquals(0, call("OnDownLoadResult", () -> SdkUnityClient.isDownLoadAsync(md5)).optInt("States"));
    }
}
