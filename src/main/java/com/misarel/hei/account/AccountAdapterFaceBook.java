/*
 * Logs in through the Facebook SDK. A current, unexpired access token is reported straight to the
 * login callback. Otherwise the user is logged out and a read-permission login is started, and the
 * callback is kept in a static field so it stays reachable after login returns. Logout reports
 * result code 1, and user details are handed back unchanged.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.BasicAdapterFaceBook;
import com.misarel.hei.basic.SdkConfigFaceBook;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapterFaceBook extends AccountAdapterBase {
    private static final String TAG = "[AccountFaceBook] ";
    /**
     * Public and static, so every instance shares the latest login callback, and each login call
     * overwrites it.
     */
    public static ChannelSDKLoginCallback callback;

    @Override
    public boolean login(Activity activity, boolean autoLogin, String extendParam, final ChannelSDKLoginCallback callback) {
        this.callback = callback;
        HeLog.d(TAG + "login  by  FaceBook");
        AccessToken oldToken = AccessToken.getCurrentAccessToken();
        // A token that exists and has not expired is reused without any UI. Its token string and
        // user id go to onLogin with an empty extra string.
        if (oldToken != null && !oldToken.isExpired()) {
            String token = oldToken.getToken();
            String accountId = oldToken.getUserId();
            BasicAdapterFaceBook.accessToken = oldToken;
            this.callback.onLogin(token, accountId, "");
        } else {
            // Any stale session is cleared before a fresh login that always asks for email and
            // public_profile as base permissions.
            LoginManager.getInstance().logOut();
            List<String> list = new ArrayList<>();
            list.add("email");
            list.add("public_profile");
            // Extra permissions come from a comma-separated config value, and entries already
            // listed are skipped. Parts are trimmed, so "email, user_friends" adds
            // "user_friends" without its leading space.
            if (!TextUtils.isEmpty(SdkConfigFaceBook.Permissions)) {
                String[] s = SdkConfigFaceBook.Permissions.split(",");
                for (int i=0;i<s.length;i++){
                    String temp = s[i].trim();
                    if (!list.contains(temp)){
                        list.add(temp);
                    }
                }
            }
            for (int i=0;i<list.size();i++){
                HeLog.d(TAG + "当前申请的权限："+list.get(i));
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, list);
        }
        // Returns false on both paths. On the cached-token path the result has already gone to
        // onLogin.
        return false;
    }

    @Override
    public boolean logout(Activity activity, ChannelSDKCallback callback) {
        LoginManager.getInstance().logOut();
        // Reports result code 1 with an empty message once the SDK logout call returns.
        callback.onResult(1, 0, "");
        return false;
    }

    @Override
    public void getUserDetialInfo(Activity activity, UserInfo userInfo, ChannelSDKUserDetialCallback callback) {
        callback.onSuccess(userInfo);
    }

    @Override
    public boolean needGetDetialInfo() {
        // No extra lookup is needed, since getUserDetialInfo echoes the given UserInfo to
        // onSuccess.
        return false;
    }

    @Override
    public String getChannelAppId() {
        return SdkConfigFaceBook.APP_ID;
    }


}
