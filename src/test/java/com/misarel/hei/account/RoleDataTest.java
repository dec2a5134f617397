package com.misarel.hei.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** Country codes, the small account switches, and the role and game-state reports. */
public class RoleDataTest extends SdkTestBase {

    private void submit(String type) {
        SdkUnityClient.submitRoleData("{\"type\":\"" + type + "\",\"userID\":\"role-1\",\"userName\":\"n\",\"level\":\"2\",\"roleCTime\":\"1700000000\"}");
        settle(1200);
    }

    /** "op_type/op_step channel_name" of the DC events received since index from. */
    private static List<String> dcSince(int from) {
        return server.dcEvents().subList(from, server.dcEvents().size()).stream()
                .map(e -> str(e, "op_type") + "/" + str(e, "op_step") + " " + str(e, "channel_name"))
                .collect(Collectors.toList());
    }

    private static String str(JsonObject e, String k) {
        return e.has(k) ? e.get(k).getAsString() : "";
    }

    @Test
    public void countryCodesAndSwitches() throws Exception {
        assertEquals("86", new JSONArray(SdkUnityClient.getCountryCodeList()).getJSONObject(0).getString("phone_code"));
        assertTrue(SdkUnityClient.hasChannelVerified());
        SdkUnityClient.setConsent(true);
        for (boolean off : new boolean[] {true, false}) {
            SdkUnityClient.setEmailRegistSwitch(off);
            SdkUnityClient.login("email");
            settle(200);
            HeSDKAccountActivity a = Screens.opened(activity, HeSDKAccountActivity.class);
            assertEquals(off ? View.GONE : View.VISIBLE, a.findViewById(R.id.he_account_email_btn_regist).getVisibility());
            a.finish();
        }
    }

    @Test
    public void roleReports() {
        SdkUnityClient.setConsent(true);
        call("OnLogin", () -> SdkUnityClient.login("facebook"));
        int n = server.dcEvents().size();
        submit("enterServer");
        assertTrue(dcSince(n).toString(), dcSince(n).contains("login/ facebook"));
        assertTrue(dcSince(n).toString(), dcSince(n).contains("/cube_statuses_after facebook"));
        call("OnBindAccount", () -> SdkUnityClient.bindAccount("twitter"));
        n = server.dcEvents().size();
        submit("bindUser");
        assertTrue(dcSince(n).toString(), dcSince(n).contains("bind/ twitter"));
        n = server.dcEvents().size();
        submit("exitServer");
        assertTrue(dcSince(n).toString(), dcSince(n).contains("/cube_statuses_after facebook"));
    }
}
