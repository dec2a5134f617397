/*
 * Tests real-name verification, play-time limits and the compliance dialogs through the
 * game-facing calls. Each test logs in and enters a server with its own game user ID, so
 * verification state on the test server is not shared between tests. Answers are read as JSON
 * events such as OnQueryRealName and OnGetVarifiedInfo. The form path drives HeSDKNameActivity
 * from the Intent the SDK started, while the game-UI path sends the name and ID itself and
 * confirms the resulting alert.
 */
package com.misarel.hei.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.view.account.HeSDKNameActivity;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** CN real name (cube service), play-time limits and the compliance dialogs. */
public class RealNameTest extends SdkTestBase {

    /** A valid 18-digit ID number for someone born on yyyymmdd. */
    private static String idCard(String birth) {
        // Area code, birth digits and a sequence number make 17 digits; the eighteenth is the
        // weighted mod 11 check character. For the birth digits used below the sum is 126, 126 %
        // 11 is 5, and index 5 of the table gives 7.
        String s = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        return s + "10X98765432".charAt(sum % 11);
    }

    /**
     * Consent, then login, then the enter-server role data that ties the session to this game user
     * ID.
     */
    private void loginAs(String gameUserId) {
        SdkUnityClient.setConsent(true);
        call("OnLogin", () -> SdkUnityClient.login("facebook"));
        SdkUnityClient.submitRoleData("{\"type\":\"enterServer\",\"userID\":\"" + gameUserId + "\",\"userName\":\"n\",\"level\":\"1\"}");
        settle(300);
    }

    private static void confirmLatestAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unverifiedUserFillsTheRealNameScreen() {
        loginAs("rn-adult");
        JSONObject query = call("OnQueryRealName", SdkUnityClient::queryRealName);
        // Varified, spelled as the SDK sends it, is the key to read.
        assertEquals("false", query.optString("Varified"));
        settle(500);
        // After a further wait there is still one answer, so the query is not answered twice.
        assertEquals("one answer", 1, events.stream().filter(e -> "OnQueryRealName".equals(e.optString("EventName"))).count());
        SdkUnityClient.getVerifiedInfo();
        settle(800);
        // The Intent is read from the shadow application, where this start is recorded.
        Intent intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(HeSDKNameActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from that Intent keeps any extras the SDK passed.
        HeSDKNameActivity screen = Robolectric.buildActivity(HeSDKNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.he_verify_et_name)).setText("张三");
        ((EditText) screen.findViewById(R.id.he_verify_et_id)).setText(idCard("19900101"));
        JSONObject verified = call("OnGetVarifiedInfo", () -> screen.findViewById(R.id.he_verify_btn_confirm).performClick());
        assertEquals("true", verified.optString("Varified"));
        assertEquals(1, verified.optInt("Adult"));
        assertEquals("true", call("OnQueryRealName", SdkUnityClient::queryRealName).optString("Varified"));
    }

    @Test
    public void minorByGameUiIsNoticedAndLimited() throws Exception {
        // the stand-in lets minors play Fri-Sun 20:00-21:00 China time only: a Monday noon is outside
        server.setPlayTime(java.time.ZonedDateTime.of(2025, 3, 3, 12, 0, 0, 0, java.time.ZoneId.of("Asia/Shanghai")));
        loginAs("rn-minor");
        SdkUnityClient.startingRealNameVerification("李四", idCard("20150101"));
        settle(800);
        JSONObject result = call("OnRealNameVerification", RealNameTest::confirmLatestAlert);
        assertEquals("true", result.optString("Varified"));
        assertEquals(0, result.optInt("Adult"));
        // The last OnLimitNotify event counts; its NotifyInfo is a JSON string nested inside the
        // answer, so it is parsed again.
        JSONObject limit = events.stream().filter(e -> "OnLimitNotify".equals(e.optString("EventName")))
                .reduce((a, b) -> b).orElse(null);
        assertEquals("0", new JSONObject(limit.optString("NotifyInfo")).optString("remainGameTime"));
    }

    @Test
    public void networkFailureOffersRetry() {
        loginAs("rn-retry");
        // Only the next realnames request fails, so the retry reaches the server.
        server.failNext("api/v1/realnames", 1);
        SdkUnityClient.getVerifiedInfo();
        settle(800);
        Dialog retry = ShadowDialog.getLatestDialog();
        retry.findViewById(R.id.he_retry_btn_confirm).performClick();
        assertFalse(retry.isShowing());
        settle(800);
        // the retried query reached the server: the user is unverified, so the form opens
        Intent intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(HeSDKNameActivity.class.getName(), intent.getComponent().getClassName());
        server.failNext("api/v1/realnames", 1);
        SdkUnityClient.getVerifiedInfo();
        settle(800);
        // Closing the retry dialog instead gives up and answers unverified.
        JSONObject closed = call("OnGetVarifiedInfo", () -> ShadowDialog.getLatestDialog().findViewById(R.id.he_retry_btn_close).performClick());
        assertEquals("false", closed.optString("Varified"));
    }

    @Test
    public void limitAndAuthDialogsAnswerTheGame() {
        SdkUnityClient.reportAntiAddictExecute("{\"type\":1,\"title\":\"Rest\",\"message\":\"Time to rest\",\"status\":1}");
        settle(200);
        // Confirming the popup answers States 0; the -1 default tells a missing key from a real 0.
        assertEquals(0, call("OnAntiPopUpResult", RealNameTest::confirmLatestAlert).optInt("States", -1));
        SdkUnityClient.showAuthDialog("{\"title\":\"Auth\",\"content\":\"<b>Allow</b> this device?\",\"confirm\":\"Yes\",\"showCancel\":true,\"cancel\":\"No\"}");
        settle(200);
        Dialog auth = ShadowDialog.getLatestDialog();
        View root = auth.getWindow().getDecorView();
        assertNotNull(withText(root, "Auth"));
        // The content is rendered as HTML, so the tags are gone from the visible text.
        assertNotNull("the content as HTML", withText(root, "Allow this device?"));
        assertEquals(2, call("OnAuthPopUpResult", () -> withText(root, "No").performClick()).optInt("States"));
        assertFalse(auth.isShowing());
        // Without showCancel only the confirm button is expected, and Yes answers 1.
        SdkUnityClient.showAuthDialog("{\"title\":\"Auth\",\"content\":\"Allow?\",\"confirm\":\"Yes\"}");
        settle(200);
        View root2 = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(1, call("OnAuthPopUpResult", () -> withText(root2, "Yes").performClick()).optInt("States"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, or null if
     * none does; the loop tests the type on each pass, so a leaf that doesn't match just returns
     * null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
