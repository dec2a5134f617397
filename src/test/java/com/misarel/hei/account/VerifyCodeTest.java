package com.misarel.hei.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;

/** Verification codes for game-side flows, and binding by channel-uid SMS. */
public class VerifyCodeTest extends SdkTestBase {

    /** Logs a phone user in by the game-UI code calls; returns its channel uid. */
    private String phoneUser(String number) throws Exception {
        SdkUnityClient.setConsent(true);
        JSONObject get = call("OnGetVerifyCodeResult", () -> SdkUnityClient.getCodeByUser("login", "mobile", "86", number));
        assertEquals(1, get.optInt("States"));
        assertEquals(6, get.optInt("CodeLength"));
        JSONObject wrong = call("OnVerifyCodeResult", () -> SdkUnityClient.verifyCodeByUser("login", "mobile", "86", number, "abc"));
        assertEquals(0, wrong.optInt("States"));
        String code = server.lastCode("86-" + number);
        JSONObject ok = call("OnVerifyCodeResult", () -> SdkUnityClient.verifyCodeByUser("login", "mobile", "86", number, code));
        assertEquals(1, ok.optInt("States"));
        assertEquals("mobile", ok.optString("ChannelName"));
        assertFalse(new JSONObject(ok.optString("UserInfo")).optString("heiToken").isEmpty());
        assertFalse(ok.optString("ChannelUid").isEmpty());
        server.forgetCodes();
        return ok.optString("ChannelUid");
    }

    @Test
    public void codesByUserAndByChannelUid() throws Exception {
        String uid = phoneUser("13700000001");
        assertEquals(1, call("OnGetVerifyCodeResult", () -> SdkUnityClient.getCodeByChannelUid("login", "mobile", uid)).optInt("States"));
        // a second request inside the cool-down is refused
        assertEquals(0, call("OnGetVerifyCodeResult", () -> SdkUnityClient.getCodeByChannelUid("login", "mobile", uid)).optInt("States"));
        String code = server.lastCode("86-13700000001");
        JSONObject ok = call("OnVerifyCodeResult", () -> SdkUnityClient.verifyCodeByChannelUid("login", "mobile", uid, code));
        assertEquals(1, ok.optInt("States"));
        assertEquals(uid, ok.optString("ChannelUid"));
        // email codes are not offered
        assertEquals(0, call("OnGetVerifyCodeResult", () -> SdkUnityClient.getCodeByUser("login", "email", "", "a@example.com")).optInt("States"));
        assertEquals(0, call("OnGetVerifyCodeResult", () -> SdkUnityClient.getCodeByChannelUid("login", "email", uid)).optInt("States"));
    }

    @Test
    public void bindBySmsToChannelUid() throws Exception {
        String uid = phoneUser("13700000002");
        JSONObject fetch = call("OnFetchMobileCode", () -> SdkUnityClient.fetchSmsByCid(uid));
        assertEquals(1, fetch.optInt("States"));
        assertEquals(0, call("OnBindAccount", () -> SdkUnityClient.bindSmsByCid(uid, "000001")).optInt("States"));
        String code = server.lastCode("86-13700000002");
        JSONObject bind = call("OnBindAccount", () -> SdkUnityClient.bindSmsByCid(uid, code));
        assertEquals(1, bind.optInt("States"));
        assertEquals(uid, bind.optString("ChannelUid"));
    }
}
