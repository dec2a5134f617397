/*
 * Sets up the Facebook SDK bridge for the adapter layer. At application creation it reads the app
 * id and permissions from the assets config into SdkConfigFaceBook. At activity creation it builds
 * one CallbackManager, registers a login callback with LoginManager and a share callback on a new
 * ShareDialog. Each callback forwards its outcome to the static callback on AccountAdapterFaceBook
 * or ShareAdapterFaceBook. Activity results reach those callbacks only through onActivityResult,
 * so onCreate must run first to set callbackManager.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.misarel.hei.account.AccountAdapterFaceBook;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.share.ShareAdapterFaceBook;

public class BasicAdapterFaceBook extends BasicAdapterBase {

    private static final String TAG = "[BasicFaceBook] ";
    /**
     * Created in onCreate and used by onActivityResult, which would hit a null field if it ran
     * before onCreate.
     */
    private CallbackManager callbackManager;
    /**
     * Public and static so other classes can use the dialog built in onCreate, whose results
     * arrive through the share callback registered below.
     */
    public static ShareDialog shareDialog;
    /**
     * Holds the token from the most recent successful login. It stays null until a login succeeds.
     */
    public static AccessToken accessToken;

    @Override
    public void attachBaseContextApplication(Application application, Context baseContext) {
    }

    @Override
    public void onCreateApplication(Application app) {
        // Both values come from the assets config under the key names in SdkConfigFaceBook,
        // replacing the empty defaults there before any activity is created.
        SdkConfigFaceBook.APP_ID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, SdkConfigFaceBook.KEY_FB_APP_ID);
        SdkConfigFaceBook.Permissions = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, SdkConfigFaceBook.KEY_FB_PER);

    }

    @Override
    public void onCreate(Activity activity) {
        // shared by the login and share callbacks
        callbackManager = CallbackManager.Factory.create();
        // LoginManager reports each login attempt here once callbackManager gets the matching
        // activity result.
        LoginManager.getInstance().registerCallback(callbackManager,  new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                HeLog.d(TAG + "登录成功: " + loginResult.getAccessToken().getApplicationId());
                // Stored statically so other classes can read the logged-in session; the token
                // string and user id below are taken from the same token.
                accessToken = loginResult.getAccessToken();
                String token = loginResult.getAccessToken().getToken();
                String userId = loginResult.getAccessToken().getUserId();

                if(AccountAdapterFaceBook.callback != null) {
                    // The third argument is always empty; the caller gets only the token string
                    // and user id.
                    AccountAdapterFaceBook.callback.onLogin(token,userId,"");
                }
            }

            @Override
            public void onCancel() {
                HeLog.d(TAG + "登录取消");
                if(AccountAdapterFaceBook.callback != null) {
                    // Code 1 marks a user cancel, and code 0 in onError marks a failure, so the
                    // account side can tell the two apart.
                    AccountAdapterFaceBook.callback.onFailed(1,"user  cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                HeLog.e(TAG, "FaceBook 登录异常", error);
                // An authorization error while a session is still cached logs that session out
                // before the failure is reported.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                if(AccountAdapterFaceBook.callback != null) {
                    // The exception text is appended to the message so the receiver sees the SDK's
                    // reason.
                    AccountAdapterFaceBook.callback.onFailed(0,"FaceBook login failed ：" + error.toString());
                }
            }
        });

        shareDialog = new ShareDialog(activity);
        // Uses the same callbackManager as login, so one onActivityResult call serves both flows.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if(ShareAdapterFaceBook.callback!=null){
                            // Each share outcome maps to one ResultCode: Success or Cancel with an
                            // empty message, or Failed with the error text.
                            ShareAdapterFaceBook.callback.onResult(ResultCode.Success,"");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(ShareAdapterFaceBook.callback!=null){
                            ShareAdapterFaceBook.callback.onResult(ResultCode.Cancel,"");
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        HeLog.e(TAG, "facebook share failed", error);
                        if(ShareAdapterFaceBook.callback!=null){
                            ShareAdapterFaceBook.callback.onResult(ResultCode.Failed,error.toString());
                        }
                    }
                });
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Hands the result to the Facebook SDK, which routes it to whichever login or share
        // callback it belongs to.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

}
