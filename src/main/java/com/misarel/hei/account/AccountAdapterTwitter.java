/*
 * Logs in through the Twitter SDK and reports the account to a login callback. Login reuses the
 * active session or starts authorization, and both paths end in getTwitterData. That method
 * verifies credentials asynchronously, then calls onLogin with the token, the string id and a JSON
 * extra holding id, token, secret and email. Authorization results arrive only when activity
 * results are forwarded to onActivityResult, which needs login to have created the auth client
 * first. Failures in setup, authorization or the credential lookup go to onFailed with code 0.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Intent;

import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigTwitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAdapterTwitter extends AccountAdapterBase {
    private static final String TAG = "[AccountAdapterTwitter] ";
    private Activity activity;
    private ChannelSDKLoginCallback callback;
    /**
     * Null until the first login and replaced on each login, so onActivityResult forwards results
     * only to the latest client.
     */
    private TwitterAuthClient twitterAuthClient;

    @Override
    public String getChannelAppId() {
        return SdkConfigTwitter.TWITTER_KEY;
    }

    @Override
    public boolean login(Activity activity, boolean autoLogin, String extendParam, final ChannelSDKLoginCallback callback) {
        this.callback = callback;
        this.activity = activity;
        HeLog.d(TAG+"login  by  Twitter");
        try {
             twitterAuthClient = new TwitterAuthClient();
            TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // With no active session, the authorization UI starts, and a successful result passes
            // the new session on to fetch user data.
            if (twitterSession == null){
                twitterAuthClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        HeLog.d(TAG+"Twitter Success to authenticate user ");
                        TwitterSession session = result.data;
                        getTwitterData(session,callback);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        HeLog.e(TAG,"Twitter Failed to authenticate user ",e);
                        callback.onFailed(0,"twitter login failed : "+e.getMessage());
                    }
                });
            }else {
                HeLog.d(TAG+ "Twitter twitterSession ");
                getTwitterData(twitterSession,callback);
            }
        }catch (Exception e){
            HeLog.e(TAG,"Twitter Failed to login user ",e);
            callback.onFailed(0,"twitter login failed : "+e.getMessage());
        }
        // Returns false on every path, because the outcome is always delivered through the
        // callback.
        return false;
    }

    @Override
    public boolean useLoginCache() {
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HeLog.d("Twitter onActivityResult  requestCode = " + requestCode + "   resultCode = " + resultCode);
        // 140 is the Twitter login request code
        if(twitterAuthClient != null && requestCode == 140){
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getTwitterData(final TwitterSession twitterSession, final ChannelSDKLoginCallback callback){
        TwitterApiClient twitterApiClient = new TwitterApiClient(twitterSession);
         // The request runs asynchronously through enqueue, and both outcomes go to the callback
         // parameter rather than the field.
         twitterApiClient.getAccountService()
                .verifyCredentials(true, false, true)
                .enqueue(new Callback<User>() {

                    @Override
                    public void success(Result<User> result) {
                        //User load successfully
                        User user = result.data;
                        //Get user social id from twitter
                        String twitterSocialId = user.idStr;
                        JSONObject object = new JSONObject();
                        try {
                            // Here id_str is given the numeric id, while the callback's account id
                            // uses idStr, the string form.
                            object.put("id_str",user.id);
                            object.put("token",twitterSession.getAuthToken().token);
                            object.put("token_secret",twitterSession.getAuthToken().secret);
                            object.put("email",user.email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HeLog.d(TAG+"Twitter SocialId: " + twitterSocialId);
                        // Only the OAuth token is passed as the login token; the token secret
                        // travels inside the JSON extra.
                        callback.onLogin(twitterSession.getAuthToken().token,twitterSocialId,object.toString());
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // A failed credential lookup uses code 0, the same as a failed
                        // authorization.
                        callback.onFailed(0,"twitter login failed : "+exception.getMessage());
                        HeLog.e(TAG,"Twitter Failed to get user data ",exception);
                    }
                });
    }
}
