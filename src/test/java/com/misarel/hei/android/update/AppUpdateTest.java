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

public class AppUpdateTest extends SdkTestBase {

    private static String md5(byte[] b) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    @Test
    public void downloadsChecksAndInstallsTheApk() throws Exception {
        ShadowStatFs.registerStats(activity.getCacheDir(), 100_000, 50_000, 50_000);
        String md5 = md5(BackendServer.apk());
        String url = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_login_host") + "download/game.apk";
        SdkUnityClient.setConsent(true);
        JSONObject progress = call("OnUpdateResult", () -> SdkUnityClient.gameUpdate(false, url, true));
        assertEquals(2, progress.optInt("States"));
        JSONObject done = progress;
        for (int i = 0; i < 250 && done.optInt("States") == 2; i++) {
            settle(40);
            done = events.get(events.size() - 1);
        }
        assertEquals(1, done.optInt("States"));
        assertTrue(SdkUnityClient.isDownLoad(md5.toUpperCase()));
        assertFalse(SdkUnityClient.isDownLoad("0123"));
        assertEquals(1, call("OnDownLoadResult", () -> SdkUnityClient.isDownLoadAsync(md5)).optInt("States"));

        assertTrue(SdkUnityClient.installApk(true, md5));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        SdkUnityClient.cleanDownLoad();
        assertFalse(SdkUnityClient.isDownLoad(md5));
        assertEquals(0, call("OnDownLoadResult", () -> SdkUnityClient.isDownLoadAsync(md5)).optInt("States"));
    }
}
