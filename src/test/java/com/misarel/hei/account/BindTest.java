package com.misarel.hei.account;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Binding other accounts to the logged-in user (the game has entered a server). */
public class BindTest extends SdkTestBase {

    private void loginAndEnter(String channel) {
        SdkUnityClient.setConsent(true);
        assertEquals(1, call("OnLogin", () -> SdkUnityClient.login(channel)).optInt("States"));
        SdkUnityClient.submitRoleData("{\"type\":\"enterServer\",\"userID\":\"g1\",\"userName\":\"n\",\"level\":\"1\"}");
        settle(300);
    }

    @Test
    public void bindChannelAccount() throws Exception {
        loginAndEnter("facebook");
        JSONObject bind = call("OnBindAccount", () -> SdkUnityClient.bindAccount("twitter"));
        assertEquals(1, bind.optInt("States"));
        assertEquals("twitter", bind.optString("ChannelName"));
        assertEquals("twitter", new JSONObject(bind.optString("UserInfo")).optString("channelName"));
    }

    @Test
    public void bindRefusedWhenNotLoggedInOrSameAccount() {
        SdkUnityClient.setConsent(true);
        // a logout keeps the user in memory while a cached copy exists; the second one drops it
        SdkUnityClient.logout();
        SdkUnityClient.logout();
        assertEquals(3, call("OnBindAccount", () -> SdkUnityClient.bindAccount("twitter")).optInt("States"));
        loginAndEnter("facebook");
        assertEquals(4, call("OnBindAccount", () -> SdkUnityClient.bindAccount("facebook")).optInt("States"));
    }

    @Test
    public void bindMobileByGameUi() {
        loginAndEnter("facebook");
        JSONObject fetch = call("OnFetchMobileCode", () -> SdkUnityClient.fetchMobileCode("86", "13900000002"));
        assertEquals(1, fetch.optInt("States"));
        assertEquals(6, fetch.optInt("CodeLength"));
        assertEquals(0, call("OnBindAccount", () -> SdkUnityClient.bindMobile("86", "13900000002", "000000")).optInt("States"));
        String code = server.lastCode("86-13900000002");
        JSONObject bind = call("OnBindAccount", () -> SdkUnityClient.bindMobile("86", "13900000002", code));
        assertEquals(1, bind.optInt("States"));
        assertEquals("mobile", bind.optString("ChannelName"));
    }

    @Test
    public void bindMobileByDialog() {
        loginAndEnter("twitter");
        SdkUnityClient.bindAccount("mobile");
        settle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        Screens.type(d.findViewById(R.id.he_login_et_code), "13900000003");
        d.findViewById(R.id.he_login_btn_confirm).performClick();
        settle(800);
        Screens.type(d.findViewById(R.id.he_login_et_num), server.lastCode("86-13900000003"));
        JSONObject bind = call("OnBindAccount", () -> d.findViewById(R.id.he_login_btn_confirm).performClick());
        assertEquals(1, bind.optInt("States"));
    }

    @Test
    public void bindEmailRegistersNewAndLogsInTakenAddress() {
        String email = "bob" + System.nanoTime() + "@example.com";
        loginAndEnter("facebook");
        SdkUnityClient.bindEmailAccount(email);
        settle(800);
        // a new address opens registration with the address fixed
        HeSDKAccountActivity a = Screens.opened(activity, HeSDKAccountActivity.class);
        Screens.type(a, R.id.he_account_email_et_regist_accountpwd, "secret12");
        Screens.click(a, R.id.he_account_email_btn_regist_getcode);
        settle(800);
        JSONObject bind = call("OnBindAccount", () -> Screens.type(a, R.id.he_account_et_num, server.lastCode(email)));
        assertEquals(1, bind.optInt("States"));
        assertEquals("email", bind.optString("ChannelName"));
        // the address is now taken: binding it again opens the email login instead
        SdkUnityClient.bindEmailAccount(email);
        settle(800);
        HeSDKAccountActivity b = Screens.opened(activity, HeSDKAccountActivity.class);
        Screens.type(b, R.id.he_account_email_et, email);
        Screens.type(b, R.id.he_account_email_et_pwd, "secret12");
        JSONObject again = call("OnBindAccount", () -> Screens.click(b, R.id.he_account_email_btn_login));
        assertEquals(1, again.optInt("States"));
        assertEquals(bind.optString("ChannelUid"), again.optString("ChannelUid"));
    }
}
