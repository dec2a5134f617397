package com.misarel.hei.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;

/** Channel logins through the sign-in stand-ins and api/safeLogin, the login cache, logout. */
public class ChannelLoginTest extends SdkTestBase {

    private static final String ENTER = "{\"type\":\"enterServer\",\"userID\":\"g1\",\"userName\":\"n\",\"level\":\"1\"}";

    private static String heiToken(JSONObject login) throws Exception {
        return new JSONObject(login.optString("UserInfo")).optString("heiToken");
    }

    @Test
    public void channelLoginsAnswerOnLoginAndLogout() {
        SdkUnityClient.setConsent(true);
        for (String ch : new String[] {"googleplay", "facebook", "twitter"}) {
            JSONObject login = call("OnLogin", () -> SdkUnityClient.login(ch));
            assertEquals(ch, 1, login.optInt("States"));
            assertEquals(ch, login.optString("ChannelName"));
            assertFalse(ch, login.optString("ChannelUid").isEmpty());
            Runnable logout = "twitter".equals(ch) ? SdkUnityClient::logout : () -> SdkUnityClient.logout(ch);
            assertEquals(1, call("OnLogout", logout).optInt("States"));
        }
    }

    @Test
    public void cachedUserLogsInUntilItExpires() throws Exception {
        SdkUnityClient.setConsent(true);
        JSONObject first = call("OnLogin", () -> SdkUnityClient.login("twitter"));
        SdkUnityClient.submitRoleData(ENTER);
        settle(300);
        // the next start: twitter takes the cached user, no new session from the server
        JSONObject cached = call("OnLogin", () -> SdkUnityClient.login("twitter"));
        assertEquals(1, cached.optInt("States"));
        assertEquals(heiToken(first), heiToken(cached));
        SdkUnityClient.submitRoleData(ENTER);
        settle(300);
        JSONObject stored = new JSONObject(HeSharedPreferences.getString(activity, "he_login_currentUserInfo"));
        stored.put("expireTime", String.valueOf(System.currentTimeMillis() - 1000));
        HeSharedPreferences.put(activity, "he_login_currentUserInfo", stored.toString());
        JSONObject fresh = call("OnLogin", () -> SdkUnityClient.login("twitter"));
        assertEquals(1, fresh.optInt("States"));
        assertNotEquals(heiToken(first), heiToken(fresh));
    }

    @Test
    public void loginFailsWhenTheServerFails() {
        SdkUnityClient.setConsent(true);
        server.failNext("api/safeLogin", 1);
        assertEquals(0, call("OnLogin", () -> SdkUnityClient.login("facebook")).optInt("States"));
        assertEquals(1, call("OnLogin", () -> SdkUnityClient.login("facebook")).optInt("States"));
    }

    @Test
    public void switchAccountAnswersTheGame() throws Exception {
        SdkUnityClient.setConsent(true);
        call("OnLogin", () -> SdkUnityClient.login("facebook"));
        JSONObject sw = call("OnSwitchSDKAccount", () -> SdkUnityClient.switchSDKAccount("twitter"));
        assertEquals(1, sw.optInt("States"));
        assertEquals("twitter", sw.optString("ChannelName"));
        // the older switchAccount answers the same event
        JSONObject old = call("OnSwitchSDKAccount", () -> SdkUnityClient.switchAccount("googleplay"));
        assertEquals(1, old.optInt("States"));
        assertEquals("googleplay", new JSONObject(old.optString("UserInfo")).optString("channelName"));
    }
}
