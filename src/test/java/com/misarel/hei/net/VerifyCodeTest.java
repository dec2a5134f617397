package com.misarel.hei.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;

/** Code request (api/safeCode) and code login (api/safeLogin, encrypted reply) through HeSDKUserCenterHelper. */
public class VerifyCodeTest extends SdkTestBase {

    @Test
    public void codeThenLoginDecryptsReply() {
        JSONObject sent = call("OnGetVerifyCodeResult",
                () -> SdkUnityClient.getCodeByUser("login", "mobile", "1", "5550101"));
        assertEquals(1, sent.optInt("States"));
        assertEquals(6, sent.optInt("CodeLength"));

        JSONObject wrong = call("OnVerifyCodeResult",
                () -> SdkUnityClient.verifyCodeByUser("login", "mobile", "1", "5550101", "x"));
        assertEquals(0, wrong.optInt("States"));

        String code = server.lastCode("1-5550101");
        JSONObject ok = call("OnVerifyCodeResult",
                () -> SdkUnityClient.verifyCodeByUser("login", "mobile", "1", "5550101", code));
        assertEquals(1, ok.optInt("States"));
        assertFalse(ok.optString("ChannelUid").isEmpty());
    }
}
