/*
 * Tests the exit dialog, the process kill and the store links the game can trigger. The exit
 * helper opens the dialog, clicks one button and returns the OnExitGame answer. killProcess is
 * checked under a security manager that turns System.exit into an exception, so the JVM running
 * the tests survives.
 */
package com.misarel.hei.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

public class ExitGameTest extends SdkTestBase {

    private JSONObject exitAndClick(int button) {
        return call("OnExitGame", () -> {
            SdkUnityClient.exit();
            settle(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each click must close the dialog, so the next exit call opens a fresh one.
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        });
    }

    @Test
    public void exitDialogAnswersOnExitGame() {
        JSONObject stay = exitAndClick(R.id.he_exit_btn_cancel);
        // Cancel answers 2; confirm answers 1 with isShow true.
        assertEquals(2, stay.optInt("States"));
        JSONObject leave = exitAndClick(R.id.he_exit_btn_confirm);
        assertEquals(1, leave.optInt("States"));
        assertEquals("true", leave.optString("isShow"));
    }

    @Test
    public void killProcessKillsThisProcessAndExits() {
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SdkUnityClient.killProcess();
            fail("System.exit was not called");
        } catch (SecurityException e) {
            // The message carries the exit status, proving exit(0) was called.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in every case so later tests run under the usual manager.
            System.setSecurityManager(none);
        }
        // The shadow records a kill of the current pid, made before the exit.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void storeReviewAndMarketUpdateOpenTheStore() {
        SdkUnityClient.openStoreReview();
        settle(200);
        assertEquals("review flow launched over com.misarel.hei.android.HeSDKActivity",
                ShadowLog.getLogsForTag("PlayReview").get(0).msg);
        // With the first argument true the URL is not downloaded; the store listing for the app
        // opens instead.
        SdkUnityClient.gameUpdate(true, "https://example.invalid/game", false);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.misarel.hei.core", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }
}
