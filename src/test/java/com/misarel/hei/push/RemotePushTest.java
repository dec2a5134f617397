/*
 * Drives push end to end. enterServer consents, logs in as guest and submits enterServer role
 * data. After that, the stored token and user id are expected in shared preferences and in the
 * backend's push entry for app 10001 and user u42. The first test feeds a receive intent into
 * MyFirebaseMessagingService, polls WorkManager until the MyWorker job finishes, then replays the
 * shown notification's tap intent and reads OnNotificationResult. The second test checks topic
 * registration and deduplication against the server's tag list, then the notification-permission
 * helpers.
 */
package com.misarel.hei.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.push.HeSDKPushSeverHelper;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashSet;

public class RemotePushTest extends SdkTestBase {

    /**
     * Any check that reads the token or the push entry needs this first; the 1500 ms settle gives
     * registration time to reach the server.
     */
    private void enterServer() {
        SdkUnityClient.setConsent(true);
        call("OnLogin", () -> SdkUnityClient.login("guest"));
        SdkUnityClient.submitRoleData("{\"userId\":\"u42\",\"type\":\"enterServer\",\"userName\":\"Ann\"}");
        settle(1500);
    }

    @Test
    public void tokenIsRegisteredAndAMessageReachesTheGame() throws Exception {
        enterServer();
        String token = HeSharedPreferences.getString(activity, "notification_token");
        // The token kept locally must be the same one the backend holds for u42, which the
        // push-entry check below confirms.
        assertTrue(token.contains(":APA91b"));
        assertEquals("u42", HeSharedPreferences.getString(activity, "notification_userId"));
        assertEquals(token, server.pushEntry("10001", "u42").get("token").getAsString());

        // gcm.n.title and gcm.n.body carry the notification text, while he-tag and itemId are
        // custom data; badge_number is not a number, yet the worker must still succeed and show
        // the notification.
        Intent fcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m1").putExtra("gcm.n.title", "Hi")
                .putExtra("gcm.n.body", "Sale today").putExtra("he-tag", "promo").putExtra("itemId", "7")
                .putExtra("badge_number", "n/a");
        // startCommand hands the intent to the service as if delivered by the system.
        Robolectric.buildService(MyFirebaseMessagingService.class, fcm).create().startCommand(0, 1);
        settle(500);
        // Only the first work item under the worker's class-name tag is followed, polled at most
        // 50 times at 100 ms, about 5 s, before SUCCEEDED is asserted.
        WorkInfo work = WorkManager.getInstance(activity).getWorkInfosByTag(MyWorker.class.getName()).get().get(0);
        for (int i = 0; i < 50 && !work.getState().isFinished(); i++) {
            settle(100);
            work = WorkManager.getInstance(activity).getWorkInfoById(work.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(0);
        assertNotNull(shown);
        assertEquals("Sale today", shadowOf(shown).getContentText().toString());

        // The saved intent is what a tap delivers; replaying it on the main thread must yield a
        // Message that is itself a JSON string holding itemId and the body as content.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        JSONObject msg = call("OnNotificationResult", () -> InstrumentationRegistry.getInstrumentation()
                .runOnMainSync(() -> InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tap)));
        JSONObject data = new JSONObject(msg.optString("Message"));
        assertEquals("7", data.optString("itemId"));
        assertEquals("Sale today", data.optString("content"));
    }

    @Test
    public void topicsAndNotificationSettings() {
        SdkUnityClient.setPushTopics(new String[]{"news"});
        settle(300);
        // no topic before the token is registered
        assertEquals(null, HeSharedPreferences.getString(activity, "notification_topics"));
        enterServer();
        // Once the token is registered, both topics reach the backend as tags.
        SdkUnityClient.setPushTopics(new String[]{"news", "sale"});
        settle(800);
        JsonArray tags = server.pushEntry("10001", "u42").getAsJsonArray("tags");
        assertEquals(2, tags.size());
        assertTrue(tags.contains(new JsonPrimitive("sale")));
        // topics already registered are not sent again
        SdkUnityClient.setPushTopics(new String[]{"sale", "promo"});
        settle(500);
        // Only promo is new in this call, so just ["promo"] is stored and the server count goes
        // from 2 to 3.
        assertEquals("[\"promo\"]", HeSharedPreferences.getString(activity, "notification_topics"));
        assertEquals(3, server.pushEntry("10001", "u42").getAsJsonArray("tags").size());
        // a deleted topic is sent again when it is set once more
        HeSDKPushSeverHelper.getInstance().deletePushTopic(activity, "10001", "u42", "guest", "",
                new HashSet<>(Collections.singletonList("promo")));
        settle(500);
        assertEquals(2, server.pushEntry("10001", "u42").getAsJsonArray("tags").size());
        SdkUnityClient.setPushTopics(new String[]{"promo"});
        settle(500);
        assertEquals(3, server.pushEntry("10001", "u42").getAsJsonArray("tags").size());

        assertTrue(SdkUnityClient.isNotificationEnabled());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off in the shadow manager, gotoNotificationSet must open the app
        // notification settings for package com.misarel.hei.core.
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(SdkUnityClient.isNotificationEnabled());
        SdkUnityClient.gotoNotificationSet();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.misarel.hei.core", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
