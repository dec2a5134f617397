/*
 * Checks that a guest login made after consent answers the game with an OnLogin event in state 1
 * naming the guest channel.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;

import com.misarel.hei.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class GuestLoginTest extends SdkTestBase {

    @Test
    public void guestLoginAnswersOnLogin() {
        SdkUnityClient.setConsent(true);
        JSONObject login = call("OnLogin", () -> SdkUnityClient.login("guest"));
        assertEquals(1, login.optInt("States"));
        assertEquals("guest", login.optString("ChannelName"));
    }
}
