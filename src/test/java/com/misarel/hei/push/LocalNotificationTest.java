/*
 * Tests local notifications sent by HeLocalNotificationHelper: the request for the notification
 * permission, the deferred send once it is granted, the content Intent carrying the original JSON,
 * and the launcher badge count. A ContentProvider registered under the launcher settings
 * authority, with the manufacturer set to match, captures the badge calls the helper makes.
 */
package com.misarel.hei.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.helper.HeLocalNotificationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

public class LocalNotificationTest extends SdkTestBase {

    /** The launcher's badge provider on a Huawei phone: keeps the last badge asked for. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * Static so the test can read what the provider instance received; each call overwrites
         * it, with null for any method but change_badge.
         */
        static Bundle last;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            last = "change_badge".equals(method) ? extras : null;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void localNotificationAsksPermissionThenShowsWithItsBadge() {
        // Manufacturer and provider are set up before sending so the helper takes its badge path
        // for this launcher.
        ShadowBuild.setManufacturer("HUAWEI");
        Robolectric.buildContentProvider(HuaweiLauncher.class).create("com.huawei.android.launcher.settings");
        String json = "{\"title\":\"Energy full\",\"text\":\"Come back\",\"count\":3,"
                + "\"want\":{\"bundleName\":\"com.misarel.hei.core\",\"abilityName\":\"com.misarel.hei.android.HeSDKActivity\"}}";
        HeLocalNotificationHelper.sendLocalNotification(activity, json);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the permission nothing is shown; a request is made instead.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // the user allows it: the notification asked for before is sent now
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Feeding the result back to the activity triggers the pending send; the request code is
        // read from the recorded request so it matches.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Energy full", shadowOf(shown).getContentTitle().toString());
        // The count in the JSON becomes both the notification number and the badge.
        assertEquals(3, shown.number);
        // The whole JSON rides in the local_notification extra, so the game gets its data back on
        // tap.
        assertEquals(json, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("local_notification"));
        assertEquals(3, HuaweiLauncher.last.getInt("badgenumber"));
        // a second notification opens the game with its own data
        String gift = json.replace("Energy full", "Gift");
        HeLocalNotificationHelper.sendLocalNotification(activity, gift);
        // Found by title rather than by position, so the order the manager lists notifications in
        // doesn't matter.
        Notification second = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "Gift".equals(shadowOf(n).getContentTitle().toString())).findFirst().get();
        assertEquals(gift, shadowOf(second.contentIntent).getSavedIntent().getStringExtra("local_notification"));

        HeLocalNotificationHelper.clearGameBadgeNumber(activity);
        // Clearing sends a badge of zero for the default icon alias.
        assertEquals(0, HuaweiLauncher.last.getInt("badgenumber"));
        assertTrue(HuaweiLauncher.last.getString("class").endsWith("IconAliaDefault"));
    }
}
