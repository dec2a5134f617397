package com.misarel.hei.account;

import static org.junit.Assert.assertEquals;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;

/** Email registration with a mail code and email login, on HeSDKAccountActivity. */
public class EmailLoginTest extends SdkTestBase {

    private int logins() {
        return (int) events.stream().filter(e -> "OnLogin".equals(e.optString("EventName"))).count();
    }

    /** Opens the email screen, goes to registration and asks for a mail code. */
    private HeSDKAccountActivity register(String email, String password) {
        SdkUnityClient.login("email");
        settle(200);
        HeSDKAccountActivity a = Screens.opened(activity, HeSDKAccountActivity.class);
        Screens.click(a, R.id.he_account_email_btn_regist);
        settle(200);
        Screens.type(a, R.id.he_account_email_et_regist_account, email);
        Screens.type(a, R.id.he_account_email_et_regist_accountpwd, password);
        Screens.click(a, R.id.he_account_email_btn_regist_getcode);
        settle(800);
        return a;
    }

    @Test
    public void registerThenLogIn() {
        String email = "ann" + System.nanoTime() + "@example.com";
        SdkUnityClient.setConsent(true);
        // typed with a trailing space, as a keyboard's suggestion leaves it
        HeSDKAccountActivity a = register(email + " ", "secret12");
        JSONObject login = call("OnLogin", () -> Screens.type(a, R.id.he_account_et_num, server.lastCode(email)));
        assertEquals(1, login.optInt("States"));
        assertEquals("email", login.optString("ChannelName"));
        String uid = login.optString("ChannelUid");
        SdkUnityClient.logout();
        settle(300);
        SdkUnityClient.login("email");
        settle(200);
        HeSDKAccountActivity b = Screens.opened(activity, HeSDKAccountActivity.class);
        Screens.type(b, R.id.he_account_email_et, email);
        // a wrong password is refused by the server; the screen stays for another try
        Screens.type(b, R.id.he_account_email_et_pwd, "wrong123");
        int before = logins();
        Screens.click(b, R.id.he_account_email_btn_login);
        settle(800);
        assertEquals(before, logins());
        Screens.type(b, R.id.he_account_email_et_pwd, "secret12");
        login = call("OnLogin", () -> Screens.click(b, R.id.he_account_email_btn_login));
        assertEquals(1, login.optInt("States"));
        assertEquals(uid, login.optString("ChannelUid"));
    }

    @Test
    public void wrongMailCodeDoesNotRegister() {
        String email = "code" + System.nanoTime() + "@example.com";
        SdkUnityClient.setConsent(true);
        HeSDKAccountActivity a = register(email, "secret12");
        int before = logins();
        Screens.type(a, R.id.he_account_et_num, "000000".equals(server.lastCode(email)) ? "111111" : "000000");
        settle(800);
        assertEquals(before, logins());
        // the retry button resends the code kept from the last input: still refused
        Screens.click(a, R.id.he_account_btn_confirm3);
        settle(800);
        assertEquals(before, logins());
        assertEquals(1, call("OnLogin", () -> Screens.type(a, R.id.he_account_et_num, server.lastCode(email))).optInt("States"));
    }
}
