/*
 * Tests the permission calls the game makes: requesting, checking and opening settings screens.
 * Answers arrive as JSON with a States flag and a Granted list. The request helper plays the
 * system dialog by taking the activity started for result and feeding back a result Intent that
 * grants the first permission and denies the rest. It also grants that permission in the shadow
 * application, so later checks see it.
 */
package com.misarel.hei.android.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionsTest extends SdkTestBase {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;

    /** Requests the permissions and answers the system dialog: the first granted, the others denied. */
    private JSONObject request(String... permissions) {
        // The helper's answer is the OnRequestPermissionResult event produced while this block
        // runs.
        return call("OnRequestPermissionResult", () -> {
            SdkUnityClient.requestPermissions(permissions);
            settle(100);
            ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
            // Results run parallel to the names: for CAMERA and NOTIFY the array becomes granted,
            // denied.
            int[] results = new int[permissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            results[0] = PackageManager.PERMISSION_GRANTED;
            // The result Intent alone doesn't change what permission checks report, so the grant
            // is also set on the shadow application.
            shadowOf(activity.getApplication()).grantPermissions(permissions[0]);
            shadowOf(activity).receiveResult(dialog.intent, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        });
    }

    @Test
    public void requestsPermissionsAndReportsTheGrant() {
        assertFalse(SdkUnityClient.hasPermissions(new String[]{CAMERA}));
        JSONObject partly = request(CAMERA, NOTIFY);
        // One of two granted counts as not fully granted: States 0, with Granted listing only the
        // camera.
        assertEquals(0, partly.optInt("States"));
        assertEquals("[\"" + CAMERA + "\"]", partly.optString("Granted"));
        assertTrue(SdkUnityClient.hasPermissions(new String[]{CAMERA}));
        assertFalse(SdkUnityClient.hasPermissions(new String[]{CAMERA, NOTIFY}));

        // CAMERA is already granted, so this request answers without any dialog result being fed
        // back.
        JSONObject all = call("OnRequestPermissionResult", () -> SdkUnityClient.requestPermissions(new String[]{CAMERA}));
        assertEquals(1, all.optInt("States"));
        // NOTIFY alone, granted through the dialog, now gives a whole grant.
        JSONObject whole = request(NOTIFY);
        assertEquals(1, whole.optInt("States"));
    }

    @Test
    public void aDenialAnswersNothingGranted() {
        JSONObject denied = call("OnRequestPermissionResult", () -> {
            SdkUnityClient.requestPermissions(new String[]{CAMERA});
            settle(100);
            ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(dialog.intent, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        });
        assertEquals(0, denied.optInt("States"));
        // With nothing granted, optString yields an empty string whether Granted is absent or
        // empty.
        assertEquals("", denied.optString("Granted"));
        assertFalse(SdkUnityClient.hasPermissions(new String[]{CAMERA}));
    }

    @Test
    public void settingsScreensOpen() {
        SdkUnityClient.openAppPermissionSetting();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.getAction());
        // The package URI names the app under test, so the details screen opens for it.
        assertEquals("package:com.misarel.hei.core", app.getDataString());
        SdkUnityClient.openWifiSetting();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        SdkUnityClient.openStorageSetting();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
