package com.misarel.hei.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.core.R;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Mobile login by the SMS dialog, and one-key login falling back to the passport dialog. */
public class MobileLoginTest extends SdkTestBase {

    private static final String PHONE = "13800138001";

    @Test
    public void mobileLoginByCode() {
        SdkUnityClient.setConsent(true);
        SdkUnityClient.login("mobile");
        settle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        Screens.type(d.findViewById(R.id.he_login_et_code), PHONE);
        d.findViewById(R.id.he_login_btn_confirm).performClick();
        settle(800);
        // a wrong code is refused by the server and the dialog stays
        Screens.type(d.findViewById(R.id.he_login_et_num), "000000".equals(server.lastCode("86-" + PHONE)) ? "111111" : "000000");
        d.findViewById(R.id.he_login_btn_confirm).performClick();
        settle(800);
        assertEquals(0, events.stream().filter(e -> "OnLogin".equals(e.optString("EventName"))).count());
        Screens.type(d.findViewById(R.id.he_login_et_num), server.lastCode("86-" + PHONE));
        JSONObject login = call("OnLogin", () -> d.findViewById(R.id.he_login_btn_confirm).performClick());
        assertEquals(1, login.optInt("States"));
        assertEquals("mobile", login.optString("ChannelName"));
    }

    @Test
    public void closingTheMobileDialogCancels() {
        SdkUnityClient.setConsent(true);
        SdkUnityClient.login("mobile");
        settle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(2, call("OnLogin", () -> d.findViewById(R.id.he_login_btn_close).performClick()).optInt("States"));
        assertFalse(d.isShowing());
    }

    @Test
    public void oneKeyLoginByPassportDialog() {
        SdkUnityClient.setConsent(true);
        SdkUnityClient.login("onekey");
        settle(500);
        DialogFragment passport = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                passport = (DialogFragment) f;
            }
        }
        Dialog d = passport.getDialog();
        CheckBox privacy = d.findViewById(R.id.he_passport_cb_privacy);
        if (privacy != null) {
            privacy.setChecked(true);
        }
        Screens.type(d.findViewById(R.id.he_passport_et_phone), "13800138002");
        d.findViewById(R.id.he_passport_btn_getcode).performClick();
        settle(800);
        String code = server.lastCode("86-13800138002");
        Screens.type(d.findViewById(R.id.he_passport_et_phone_code), code);
        JSONObject login = call("OnLogin", () -> d.findViewById(R.id.he_passport_btn_login).performClick());
        assertEquals(1, login.optInt("States"));
        assertEquals("mobile", login.optString("ChannelName"));
    }
}
