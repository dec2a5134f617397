/*
 * Opens each SDK screen through the game call that opens it in play and checks what the screen
 * shows and how it handles bad input. Activity screens are caught from the intents the game
 * activity started and are built through Robolectric. Dialogs are caught as the latest shown
 * dialog, and toasts are read after a short settle. Form tests submit malformed input and compare
 * the toast text, so no request is made. The real-name tests also check the event the game
 * receives when the form or offer is closed.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.android.view.account.HeSDKNameActivity;
import com.misarel.hei.android.view.account.HeSDKNameAyncActivity;
import com.misarel.hei.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each screen opens from the game's call that opens it and shows what its code sets. */
public class ScreensTest extends SdkTestBase {

    /** Starts the activity the SDK asked the system to start, as the system would. */
    private <T extends Activity> ActivityController<T> opened(Class<T> cls) {
        Intent intent = null;
        // Polls for up to ten seconds of wall time, settling 50 ms between looks, because the
        // screen is started after the call returns; the first intent found is the one checked
        // below.
        for (long end = System.currentTimeMillis() + 10_000; intent == null && System.currentTimeMillis() < end; ) {
            settle(50);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Resolving the intent through the package manager proves the screen is declared in the
        // manifest, which building it directly would not.
        assertNotNull("not in the manifest", activity.getPackageManager().resolveActivity(intent, 0));
        // setup() drives the screen through create, start and resume, as the system would after
        // the start request.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        settle(100);
        return screen;
    }

    private static Dialog shownDialog(Class<? extends Dialog> cls) {
        Dialog dialog = null;
        // Keeps polling until the latest dialog is of the wanted class, so a different dialog
        // shown earlier does not end the wait; after ten seconds the assertions below fail.
        for (long end = System.currentTimeMillis() + 10_000; !cls.isInstance(dialog) && System.currentTimeMillis() < end; ) {
            settle(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(cls.isInstance(dialog));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String toast() {
        // The short settle comes first so that a toast raised by the click just made is the latest
        // one read.
        settle(50);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailLoginFormChecksTheInputBeforeAnyRequest() {
        SdkUnityClient.setConsent(true);
        SdkUnityClient.login("email");
        HeSDKAccountActivity form = opened(HeSDKAccountActivity.class).get();
        assertEquals(form.getString(R.string.he_login), ((TextView) form.findViewById(R.id.he_account_email_tv_hint)).getText().toString());
        EditText account = form.findViewById(R.id.he_account_email_et);
        assertTrue(account.isShown());
        View login = form.findViewById(R.id.he_account_email_btn_login);
        // With both fields empty, the account check refuses first, before the password is looked
        // at.
        login.performClick();
        assertEquals(form.getString(R.string.he_login_error_account_formeterror), toast());
        account.setText("player@example.com");
        ((EditText) form.findViewById(R.id.he_account_email_et_pwd)).setText("onlyletters");
        login.performClick();
        assertEquals(form.getString(R.string.he_login_error_pwd_formeterror), toast());
        // Not one dialog has been shown, which is taken as proof that no request was made.
        assertTrue("no loading dialog, so no request", ShadowDialog.getShownDialogs().isEmpty());
        form.findViewById(R.id.he_account_email_btn_regist).performClick();
        settle(100);
        assertTrue("the register tab", form.findViewById(R.id.he_account_email_et_regist_account).isShown());
    }

    @Test
    public void oneKeyLoginWithoutItsSdkOpensThePassportMobilePage() {
        SdkUnityClient.setConsent(true);
        SdkUnityClient.login("onekey");
        settle(300);
        // The passport page is a DialogFragment found by its tag, so its Dialog is reached through
        // the fragment, not through ShadowDialog.
        DialogFragment passport = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HePassportDialogFragmentPassport");
        Dialog page = passport.getDialog();
        assertTrue(page.isShowing());
        assertEquals("+86", ((TextView) page.findViewById(R.id.he_passport_phone_country_code)).getText().toString());
        assertEquals(activity.getString(R.string.he_login), ((TextView) page.findViewById(R.id.he_passport_btn_login)).getText().toString());
        CharSequence privacy = ((TextView) page.findViewById(R.id.he_passport_tv_privacy)).getText();
        // The count is exact, so the privacy text must carry exactly two clickable links.
        assertEquals(2, ((Spanned) privacy).getSpans(0, privacy.length(), ClickableSpan.class).length);
        // the other ways in, from gsp_shanyan_sub_logins: email, googleplay, facebook, twitter
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.he_passport_other_login_ll)).getChildCount());

        EditText phone = page.findViewById(R.id.he_passport_et_phone);
        phone.setText("12345");
        // Five digits fail the phone number check, so the code request is refused with the number
        // error.
        page.findViewById(R.id.he_passport_btn_getcode).performClick();
        assertEquals(activity.getString(R.string.he_login_phonenum_error), toast());
        phone.setText("13800138000");
        // An eleven-digit number passes, and the privacy error follows, so the privacy check runs
        // after the number check and still blocks the request.
        page.findViewById(R.id.he_passport_btn_getcode).performClick();
        assertEquals(activity.getString(R.string.he_passport_privacy_error_toast), toast());
    }

    @Test
    public void mobileLoginWithoutItsSdkOpensTheSmsDialog() {
        SdkUnityClient.setConsent(true);
        SdkUnityClient.login("mobile");
        Dialog dialog = shownDialog(MobileLoginDialog.class);
        assertTrue(dialog.findViewById(R.id.he_login_rel_code).isShown());
        ((EditText) dialog.findViewById(R.id.he_login_et_code)).setText("12345");
        // Confirming with a code entered still fails on the phone number check.
        dialog.findViewById(R.id.he_login_btn_confirm).performClick();
        assertEquals(activity.getString(R.string.he_login_phonenum_error), toast());
    }

    @Test
    public void realNameFormOpensForAnUnverifiedPlayerAndChecksTheInput() throws Exception {
        SdkUnityClient.setConsent(true);
        // The guest login is awaited so that getVerifiedInfo runs for a logged-in player who has
        // not verified yet.
        call("OnLogin", () -> SdkUnityClient.login("guest"));
        SdkUnityClient.getVerifiedInfo();
        HeSDKNameActivity form = opened(HeSDKNameActivity.class).get();
        EditText name = form.findViewById(R.id.he_verify_et_name);
        EditText id = form.findViewById(R.id.he_verify_et_id);
        View submit = form.findViewById(R.id.he_verify_btn_confirm);
        // Submitting the empty form gives the identity-info toast; the name and ID checks are then
        // met in that order.
        submit.performClick();
        assertEquals("请输入正确的身份信息", toast());
        // A one-character name is refused before the ID is judged.
        name.setText("张");
        id.setText("110101199003077777");
        submit.performClick();
        assertEquals("姓名格式不正确，请重新输入", toast());
        name.setText("张三");
        id.requestFocus();
        assertTrue("portrait: the in-app ID keypad", form.findViewById(R.id.he_rel_keyboard).isShown());
        // With an accepted name, this ID number is refused by the ID format check.
        id.setText("110101199003071234");
        submit.performClick();
        assertEquals("身份证号格式不正确，请重新输入", toast());
        // Closing the form answers the game with Varified as the string false and finishes the
        // screen.
        JSONObject closed = call("OnGetVarifiedInfo", () -> form.findViewById(R.id.he_verify_btn_close).performClick());
        assertEquals("false", closed.getString("Varified"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void identityVerifiedInAnotherAppIsOfferedAndRenameOpensTheForm() {
        SdkUnityClient.setConsent(true);
        call("OnLogin", () -> SdkUnityClient.login("guest"));
        JsonObject other = new JsonObject();
        other.addProperty("id", "rn-1");
        other.addProperty("appName", "Other Game");
        other.addProperty("title", "Use your verified identity?");
        other.addProperty("content", "You are verified in Other Game.");
        // The server is primed with an identity from another app, so getVerifiedInfo opens the
        // offer screen, whose title and message come from this object.
        server.offerOtherRealName(other);
        SdkUnityClient.getVerifiedInfo();
        HeSDKNameAyncActivity offer = opened(HeSDKNameAyncActivity.class).get();
        assertEquals("Use your verified identity?", ((TextView) offer.findViewById(R.id.he_namesync_tv_title)).getText().toString());
        assertEquals("You are verified in Other Game.", ((TextView) offer.findViewById(R.id.he_namesync_tv_msg)).getText().toString());
        // Choosing rename finishes the offer and starts the real-name form from it.
        offer.findViewById(R.id.he_namesync_btn_rename).performClick();
        assertTrue(offer.isFinishing());
        assertEquals(HeSDKNameActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void identityOfferedWithoutUiReportsRenameToTheGame() throws Exception {
        SdkUnityClient.setConsent(true);
        call("OnLogin", () -> SdkUnityClient.login("guest"));
        // An empty offer is enough here; after queryRealName, rename opens no form and only
        // answers the game.
        server.offerOtherRealName(new JsonObject());
        SdkUnityClient.queryRealName();
        HeSDKNameAyncActivity offer = opened(HeSDKNameAyncActivity.class).get();
        JSONObject answer = call("OnQueryRealName", () -> offer.findViewById(R.id.he_namesync_btn_rename).performClick());
        assertEquals("false", answer.getString("Varified"));
        assertNull("no form", shadowOf(offer).getNextStartedActivity());
        assertTrue(offer.isFinishing());
        // Pausing and resuming the game must not send a second answer; the OnQueryRealName events
        // are counted to be exactly one.
        controller.pause().resume();
        settle(300);
        assertEquals("one answer", 1, events.stream().filter(e -> "OnQueryRealName".equals(e.optString("EventName"))).count());
    }
}
