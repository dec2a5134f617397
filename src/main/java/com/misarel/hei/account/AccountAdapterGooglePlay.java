/*
 * Connects Google sign-in and Play Games features to AccountAdapterBase. login checks Play
 * services, makes a fresh nonce and calls loginGoogle, which asks CredentialManager for a Google
 * ID token, first limited to authorized accounts; if that fails, handleFailure retries once
 * without the filter. handleSignIn turns the returned credential into a JSON payload for the
 * static loginCallback. logout clears credential state through the CredentialManager kept from the
 * last login attempt. The achievement and event methods forward to Play Games clients, turning
 * JSON values into typed event properties.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.UDIDUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAdapterGooglePlay extends AccountAdapterBase {

    /**
     * Static, so it is shared by all instances; login overwrites it, and every later async result
     * goes to the most recently stored callback.
     */
    public static ChannelSDKLoginCallback loginCallback;

    // 随机数长度
    private static final int NONCE_BYTE_LENGTH = 24;
    private static final String TAG = "[AccountGooglePlay] ";

    public static final int RC_CODE_ACHIEVEMENT = 2002;

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 2004;

    private CredentialManager credentialManager;

    /**
     * Replaced on every login and reused by the unfiltered retry, because handleFailure calls
     * loginGoogle without making a new one; the same value is copied into the JSON sent to
     * onLogin.
     */
    private String nonce = "";


    /**
     * Returns true only when availability equals SUCCESS; on a user-resolvable error it also shows
     * the error dialog with PLAY_SERVICES_RESOLUTION_REQUEST, but it still returns false, so login
     * fails at once instead of waiting for that dialog.
     */
    private boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean login(Activity activity, boolean silent, String autoLoginJson, ChannelSDKLoginCallback callback) {
        // Stored before the availability check because the failure report on the next lines reads
        // the field, not the parameter.
        loginCallback = callback;
        //检查 Google Play 服务是否可用，不可用的话则弹出一个服务更新弹框
        if (!checkPlayServices(activity)) {
            HeLog.e(TAG + "need update GoogleService  ");
            loginCallback.onFailed(0, "Google Play Service is Invailed");
            return false;
        }
        nonce = generateNonce();
        // The first attempt uses filter = true; only its failure triggers the unfiltered second
        // attempt.
        loginGoogle(activity, true);
        return false;
    }

    private void loginGoogle(Activity activity, boolean filter) {
        // The value looked up under "server_client_id" goes to setServerClientId; if it is empty
        // or missing, the method reports failure code 0 and sends no request.
        String server_client_id = RR.stringTo(activity, "server_client_id");
        if (TextUtils.isEmpty(server_client_id)) {
            if (loginCallback != null) {
                loginCallback.onFailed(0, "WEB Application OAuth 2.0 客户端 ID 未配置");
            }
            return;
        }
        HeLog.d(TAG + "call login  " + server_client_id);
        final GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(filter)
                .setServerClientId(server_client_id)   //获取client id
                .setAutoSelectEnabled(true)  //如果为true时，则自动检索用户的凭据并立即将其返回，否则将显示一个选择器供用户选择凭据
                .setNonce(nonce)   //随机数，用于防止重放攻击
                .build();
        // Cancellation is reported with code 1, while every other failure in this class uses code
        // 0.
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {
            HeLog.d(TAG + "login  cancel");
            loginCallback.onFailed(1, "login  cancel");
        });
        final GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();
        // Recreated on every attempt and kept in the field so that logout can reach it; before the
        // first login the field is null.
        credentialManager = CredentialManager.create(activity);

        // A new single-thread executor per request; CredentialManager runs the callback on it, so
        // loginCallback is called off the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        credentialManager.getCredentialAsync(activity, request,
                cancellationSignal, executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        executor.shutdown();
                        // 从 credential response 中提取 credential
                        handleSignIn(result);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        executor.shutdown();
                        // Handle failure
                        if (filter) {
                            handleFailure(activity, e);
                        } else {
                            if (loginCallback != null) {
                                loginCallback.onFailed(0, e.getMessage());
                            }
                        }
                    }
                }
        );
    }



    /**
     * Only a CustomCredential of the Google ID token type leads to onLogin; passkey, password,
     * other custom types and unknown credentials all end in onFailed with code 0.
     */
    void handleSignIn(GetCredentialResponse result) {
        // 处理返回的 credential
        Credential credential = result.getCredential();

        if (credential instanceof PublicKeyCredential) {
            ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            if (loginCallback != null) {
                loginCallback.onFailed(0, "unsupport  credential");
            }
        } else if (credential instanceof PasswordCredential) {
            ((PasswordCredential) credential).getId();
            ((PasswordCredential) credential).getPassword();
            if (loginCallback != null) {
                loginCallback.onFailed(0, "unsupport credential");
            }
        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                // 使用必须的参数创建一个 GoogleIdTokenCredential
                HeLog.d(TAG, "get credential success");
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential
                        .createFrom(((CustomCredential) credential).getData());
                String idToken = googleIdTokenCredential.getIdToken();
                // The payload carries the account id, display name, profile picture URI, ID token,
                // the fixed loginVersion "v3" and the nonce sent in the request; onLogin receives
                // the token, an empty string and this JSON.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("channelAccount", googleIdTokenCredential.getId());
                    jsonObject.put("name", googleIdTokenCredential.getDisplayName());
                    jsonObject.put("photo", googleIdTokenCredential.getProfilePictureUri());
                    jsonObject.put("token", idToken);
                    jsonObject.put("loginVersion", "v3");
                    jsonObject.put("nonce", nonce);

                    HeLog.d(TAG, "googleLoginInfoReturn： " + googleIdTokenCredential.getId());
                    if (loginCallback != null) {
                        loginCallback.onLogin(idToken, "", jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loginCallback != null) {
                        loginCallback.onFailed(0, "googleLoginInfo failed");
                    }
                }
            } else {
                // 如果 credential  type 是未知的，则检查 cradential type
                HeLog.e(TAG, "Unexpected type of CustomCredential credential");
                if (loginCallback != null) {
                    loginCallback.onFailed(0, "Unexpected type of CustomCredential credential");
                }
            }
        } else {
            // Catch any unrecognized credential type here.
            HeLog.e(TAG, "Unexpected type of credential");
            if (loginCallback != null) {
                loginCallback.onFailed(0, "Unexpected type of  credential");
            }
        }
    }

    /**
     * Reached only from a filtered attempt, and the retry runs with filter false, so a failing
     * retry is reported instead of looping.
     */
    void handleFailure(Activity activity, GetCredentialException e) {
        HeLog.e(TAG, "Credential fetch failed", e);
        loginGoogle(activity, false);
    }

    @Override
    public boolean logout(Activity activity, ChannelSDKCallback callback) {
        HeLog.d(TAG + "logout");
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();

        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {
            Log.d(TAG, "logout cancel");
            callback.onResult(0, 0, "");
        });

        if (credentialManager == null) {
            credentialManager = CredentialManager.create(activity);
        }
        if (credentialManager != null) {
            ExecutorService logoutExecutor = Executors.newSingleThreadExecutor();
            credentialManager.clearCredentialStateAsync(
                    request,
                    cancellationSignal,
                    logoutExecutor,
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        @Override
                        public void onResult(Void result) {
                            Log.d(TAG, "logout success");
                            logoutExecutor.shutdown();
                            callback.onResult(1, 0, "");
                        }


                        @Override
                        public void onError(ClearCredentialException e) {
                            Log.e(TAG, "logout failed", e);
                            logoutExecutor.shutdown();
                            callback.onResult(0, 0, "");
                        }
                    });


        }
        return false;
    }
    /**
     * Makes 24 random bytes and, on API 26 or later, encodes them as URL-safe Base64 without
     * padding: 24 bytes give exactly 32 characters. java.util.Base64 only exists from API 26, so
     * older devices get UDIDUtils.getUUID() instead.
     */
    public String generateNonce() {
        SecureRandom secureRandom = new SecureRandom();
        byte randomBytes[] = new byte[NONCE_BYTE_LENGTH];
        secureRandom.nextBytes(randomBytes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes);
        } else {
            return UDIDUtils.getUUID();
        }
    }

    @Override
    public boolean achievementsUnlock(Activity activity, String achievementsId, int step) {
        HeLog.d("[AccountGooglePlay] Achievements_UnLock:" + achievementsId + ", step = " + step);
        if (step >= 0) {
            PlayGames.getAchievementsClient(activity).increment(achievementsId, step);
        } else {
            PlayGames.getAchievementsClient(activity).unlock(achievementsId);
        }
        return true;
    }

    @Override
    public boolean achievementsSetSteps(Activity activity, String achievementsId, int step) {
        HeLog.d("[AccountGooglePlay] achievementsSetSteps:" + achievementsId + ", step = " + step);
        // Steps of 0 or less are ignored, yet the method still returns true.
        if (step > 0) {
            PlayGames.getAchievementsClient(activity).setSteps(achievementsId, step);
        }
        return true;
    }

    @Override
    public boolean achievementsOpen(Activity activity) {
        HeLog.d("[AccountGooglePlay] achievementsOpen");
        PlayGames.getAchievementsClient(activity).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_CODE_ACHIEVEMENT);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        HeLog.e("[AccountGooglePlay] achievementsOpen  failed ： " + e.getMessage());
                    }
                });
        return true;
    }

    @Override
    public void playerGameEventList(Activity activity, List<JSONObject> jsonList) {
        super.playerGameEventList(activity, jsonList);
        GameStatsClient gameStatsClient = PlayGames.getGameStatsClient(activity);
        List<PlayerGameEvent> playerGameEvents = new ArrayList<>(); // 用于存储所有的 PlayerGameEvent 对象

        for (int i = 0; i < jsonList.size(); i++) {

            JSONObject jsonObject = jsonList.get(i);
            String eventName = jsonObject.optString("eventName", "");
            // An object with no eventName, or an empty one, is skipped and logged with its index;
            // the other objects are still processed.
            if (eventName.isEmpty()){
                HeLog.e("[AccountGooglePlay] 第" + i + "个事件缺少 eventName，跳过");
                continue; // 跳过当前事件
            }
            PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                // The try wraps each key, so a property that throws is logged and skipped while
                // the rest of the event is still built.
                try {
                    String key = keys.next();
                    if ("eventName".equals(key)) {
                        continue;
                    }
                    Object value = jsonObject.opt(key);
                    // 跳过 null 值（既包括 Java null，也包括 JSONObject.NULL）
                    if (value != null && value != JSONObject.NULL) {
                        if(value instanceof Boolean){
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, (Boolean) value);
                        }else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, ((Number) value).longValue());
                        } else if (value instanceof Float || value instanceof Double) {
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, ((Number) value).doubleValue());
                        } else {
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, String.valueOf(value));
                        }
                    }
                } catch (Exception e) {
                    // 捕获异常并记录日志
                    HeLog.e(TAG, "数据传递异常：" + e.getMessage(), e);
                }
            }
            // 将构建好的 PlayerGameEvent 对象添加到列表中
            playerGameEvents.add(builder.build());
        }

        // 上传所有事件
        if (!playerGameEvents.isEmpty()) {
            gameStatsClient.recordEvents(playerGameEvents);
            gameStatsClient.requestEventsUpload();
            HeLog.d(TAG + "playerGameEventList requestEventsUpload  " );
        }


    }

    @Override
    public void playerGameEvent(Activity activity, String eventName, String eventDataJson) {
        super.playerGameEvent(activity, eventName, eventDataJson);
        GameStatsClient gameStatsClient = PlayGames.getGameStatsClient(activity);
        PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);

        try {
            // Invalid JSON throws here and lands in the outer catch, so nothing is recorded or
            // uploaded for that call.
            JSONObject jsonObject = new JSONObject(eventDataJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    Object value = jsonObject.opt(key);
                    // 跳过 null 值（既包括 Java null，也包括 JSONObject.NULL）
                    if (value != null && value != JSONObject.NULL) {
                        if(value instanceof Boolean){
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, (Boolean) value);
                        }else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, ((Number) value).longValue());
                        } else if (value instanceof Float || value instanceof Double) {
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, ((Number) value).doubleValue());
                        } else {
                            HeLog.d(TAG + "playerGameEventList eventName " + key + "  " + value);
                            builder.addProperty(key, String.valueOf(value));
                        }
                    }
                } catch (Exception e) {
                    // 捕获异常并记录日志
                    HeLog.e(TAG, "数据传递异常：" + e.getMessage(), e);
                }
            }
            // Recorded and uploaded at once even if no properties were added, for example when
            // eventDataJson is "{}".
            gameStatsClient.recordEvent(builder.build());
            gameStatsClient.requestEventsUpload();
            HeLog.d(TAG + "playerGameEventList requestEventsUpload  " );

        } catch (Exception e) {
            // 捕获异常并记录日志
            HeLog.e(TAG, "数据传递异常：" + e.getMessage(), e);
        }
    }
}
