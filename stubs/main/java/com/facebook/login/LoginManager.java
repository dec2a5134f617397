/*
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK; the Facebook service is not reached here).
 * A login answers, on the main thread, with an account made from the request: the app id from the manifest meta-data com.facebook.sdk.ApplicationId, a user id unique per install (kept in SharedPreferences), a new token and the permissions asked for.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callbackManager is ignored and a later call replaces the callback, while the SDK
     * delivers the login result through that manager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Clears only the current token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Context app = activity.getApplicationContext();
        AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
                applicationId(app), userId(app), permissions,
                new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token, new HashSet<>(permissions), Collections.emptySet()));
            }
        });
    }

    private static String applicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("com.facebook.sdk.ApplicationId");
            return id == null ? "" : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String userId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.facebook.stub", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder("1");
            for (int i = 0; i < 15; i++) {
                sb.append(random.nextInt(10));
            }
            id = sb.toString();
            prefs.edit().putString("user_id", id).commit();
        }
        return id;
    }
}
