/*
 * Connects a game engine to the Android platform SDK. The game calls static methods, which record
 * analytics steps and forward each request to the SDK helpers. Results come back through listener
 * objects, and most of those post the result onto the UI thread before calling the shared static
 * SdkCallback. All state is static, so the two-argument constructor must run first: it stores the
 * Activity and callback and registers the purchase, account, hardware, push and user listeners.
 * The toJsonForGame overloads turn SDK entities into the JSON strings the game receives.
 */
package com.misarel.hei.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.DcAuthListener;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKScreenRecordCallback;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.constants.ShareType;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.RecordVideoResult;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountBindHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKGameAccountHelper;
import com.misarel.hei.android.account.HeSDKUserHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSDKConfirmListener;
import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.callback.HeSDKNotifyListener;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.callback.HeSDKUserListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.config.OaidPemManager;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.constants.HeiNameCode;
import com.misarel.hei.android.constants.StorePackage;
import com.misarel.hei.android.crash.ErrorLogHelper;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKCoreHelper;
import com.misarel.hei.android.helper.HeSDKHardwareHelper;
import com.misarel.hei.android.helper.HeSDKPushHelper;
import com.misarel.hei.android.helper.HeSDKScreenRecordHelper;
import com.misarel.hei.android.helper.HeSDKShareHelper;
import com.misarel.hei.android.helper.HeSDKUIHelper;
import com.misarel.hei.android.helper.HeSDKUtilsHelper;
import com.misarel.hei.android.observer.AntiTimerObserver;
import com.misarel.hei.android.open.HeSDKPurchase;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.permissions.OnPermission;
import com.misarel.hei.android.update.ApkUpdateUtils;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.StringUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.view.dialog.AuthInfo;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.censor.HeSDKCensorHelper;
import com.misarel.hei.net.certification.HeSDKCertHelper;
import com.misarel.hei.utils.HeVibrateUtils;
import xcrash.XCrash;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public entry points come in two kinds: static methods that work on the static Activity and
 * callback, and instance methods that reach the same static Activity. The listener fields belong
 * to each instance, but only the two-argument constructor registers them.
 */
public class SdkClient {

    /**
     * Prefix concatenated into every log line, so this class's messages can be filtered.
     */
    private static final String TAG = "[SdkClient] ";

    /**
     * Set by either constructor and read by nearly every method. A later construction replaces it
     * for all callers. Many methods check it for null before use; others, such as login and
     * bindAccount, dereference it directly and so need a constructor to have run first.
     */
    private static Activity activity;

    /**
     * Receives every result passed back to the game. Only the two-argument constructor assigns it,
     * so building a client with the one-argument constructor leaves any earlier value, or null, in
     * place.
     */
    public static SdkCallback sdkCallback;

    /**
     * Mirrors the latest consent given through either setConsent overload. getDeviceUdid returns
     * the Android id only while this is true, and it starts false in each process.
     */
    private static boolean deviceAuth;

    /**
     * Purchase results are moved onto the UI thread before the game sees them. Every product list
     * is serialized with toJsonForGame(List).
     */
    private HeSDKPurchaseListener purchaseListener = new HeSDKPurchaseListener() {
        // Forwards a payment result with errorCode turned into its int value and paymentInfo into
        // the developerPayload-plus-extras JSON. That JSON is "" when paymentInfo is null.
        // errorCode itself is dereferenced inside the runnable.
        @Override
        public void purchased(final int code, final HeiErrorCode errorCode, final String orderId, final String extra, final PaymentInfo paymentInfo) {

            HeLog.d(TAG + "Android call Game --- purchased code: " + code + "  orderId:" + orderId + "  extra:" + extra + " errorCode：" + errorCode);

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    sdkCallback.onPayResult(code, errorCode.getValue(), orderId, extra, toJsonForGame(paymentInfo));
                }
            });

        }

        @Override
        public void queryMissOrder(final int code, final List<PaymentInfo> products) {
            // Missing orders are reported only when there is at least one. A null or empty list
            // ends here without calling the game, unlike the two query callbacks below.
            if(products == null || products.size() == 0) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeLog.d(TAG + "Android call Game --- queryMissOrder code: " + code + "  products:" + toJsonForGame(products));
                    sdkCallback.onQueryMissOrder(code, toJsonForGame(products));
                }
            });
        }

        @Override
        public void queryPurchaseHistoryAsync(final int code, final List<PaymentInfo> products) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Unlike queryMissOrder, an empty or null history still reaches the game as an
                    // empty string, so a pending history query always gets an answer.
                    if(products == null || products.size() == 0) {
                        sdkCallback.onQueryPurchaseHistory(code, "");
                        return;
                    }

                    HeLog.d(TAG + "Android call Game --- queryPurchaseHistoryAsync code: " + code + "  products:" + toJsonForGame(products));
                    sdkCallback.onQueryPurchaseHistory(code, toJsonForGame(products));
                }
            });

        }

        @Override
        public void queryAllProductInfo(final int code, final List<PaymentInfo> products) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Same rule as the history query: having no products still produces a
                    // callback, with "" as the list.
                    if(products == null || products.size() == 0) {
                        sdkCallback.onQueryAllProducts(code, "");
                        return;
                    }

                    HeLog.d(TAG + "Android call Game --- queryAllProductInfo code: " + code + "  products:" + toJsonForGame(products));
                    sdkCallback.onQueryAllProducts(code, toJsonForGame(products));
                }
            });
        }
    };

    /**
     * Each account event first records its outcome for analytics on the calling thread, then posts
     * the game callback to the UI thread. Codes follow the analytics strings: 1 is "success", 2 is
     * "cancel", anything else is "failed".
     */
    private HeSDKAccountListener accountListener = new HeSDKAccountListener() {
        @Override
        public void onLogin(final int code, final UserInfo userinfo, final String errorMsg) {

            // The resume-login flag is cleared as soon as any login result arrives, whatever its
            // code.
            HeSDKBuilder.getInstance().setResumeLogin(false);

            // The success record reads userinfo's channel uid directly, so a code-1 result needs a
            // non-null userinfo. The log index is the one login() incremented, which ties the
            // start and end of one attempt together.
            if (code == 1) {
                HeSDKAnalyticHelper.getInstance().dcLogin(HeSDKAnalyticHelper.DcLoginCategory.LOGIN, HeSDKUserInfoManager.getInstance().getTempUser().getFrom(), HeSDKUserInfoManager.getInstance().getTempUser().getSubChannelName(), DcStep.LOGIN.getAfter(), "success", "", userinfo.getChannelUid(), false, HeSDKBuilder.getInstance().getLogIndex());
            } else if(code == 2) {
                HeSDKAnalyticHelper.getInstance().dcLogin(HeSDKAnalyticHelper.DcLoginCategory.LOGIN, HeSDKUserInfoManager.getInstance().getTempUser().getFrom(), HeSDKUserInfoManager.getInstance().getTempUser().getSubChannelName(), DcStep.LOGIN.getAfter(), "cancel", "", "", false, HeSDKBuilder.getInstance().getLogIndex());
            } else {
                // The temp user's from and sub-channel name are read for this record before the
                // reset on the next line clears them. A failed login then also calls logout2, so
                // the account helper's session is ended along with the temp user.
                HeSDKAnalyticHelper.getInstance().dcLogin(HeSDKAnalyticHelper.DcLoginCategory.LOGIN, HeSDKUserInfoManager.getInstance().getTempUser().getFrom(), HeSDKUserInfoManager.getInstance().getTempUser().getSubChannelName(), DcStep.LOGIN.getAfter(), "failed", errorMsg, "", false, HeSDKBuilder.getInstance().getLogIndex());
                HeSDKUserInfoManager.getInstance().resetTemUserCache();//登录失败后将TempUser重置
                HeSDKAccountHelper.getInstance().logout2(activity);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The channel uid defaults to "" when the user or its uid is missing, so the
                    // game receives an empty string rather than null.
                    String channelUid = "";
                    if(userinfo != null && !TextUtils.isEmpty(userinfo.getChannelUid())) {
                        channelUid = userinfo.getChannelUid();
                    }
                    HeLog.d(TAG + "Android call Game --- onLogin code: " + code + "  errorMsg:" + errorMsg);
                    // Passing false labels the JSON with the user's own from channel. The JSON is
                    // "" when there is no heiToken, for example after a failed login with no user.
                    sdkCallback.onLogin(code, errorMsg, channelUid, toJsonForGame(userinfo, false));
                }
            });
        }

        @Override
        public void onLogout(final int code, String message) {
            HeLog.d(TAG + "Android call Game --- onLogout code: " + code);
            // Only a successful logout stops the AntiTimerObserver background service; cancel and
            // failure leave it running. These records read the current user's from, not the temp
            // user used by the login records.
            if (code == 1) {
                AntiTimerObserver.getInstance().cancelBgService();
                HeSDKAnalyticHelper.getInstance().dcLogout(HeSDKUserInfoManager.getInstance().getUser().getFrom(), DcStep.LOGOUT.getAfter(), "", "success");
            } else if(code == 2) {
                HeSDKAnalyticHelper.getInstance().dcLogout(HeSDKUserInfoManager.getInstance().getUser().getFrom(), DcStep.LOGOUT.getAfter(), "", "cancel");
            } else {
                HeSDKAnalyticHelper.getInstance().dcLogout(HeSDKUserInfoManager.getInstance().getUser().getFrom(), DcStep.LOGOUT.getAfter(), message, "failed");
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkCallback.onLogout(code);
                }
            });
        }

        @Override
        public void onSwitchAccount(final int code, final UserInfo userinfo, final String errorMsg) {
            // A switch result goes to the game without any analytics record or state change here.
            // Only the code, message, channel uid and user JSON are passed.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HeLog.d(TAG + "Android call Game --- onSwitchAccount code: " + code);
                    String channelUid = "";
                    if(userinfo != null && !TextUtils.isEmpty(userinfo.getChannelUid())) {
                        channelUid = userinfo.getChannelUid();
                    }
                    sdkCallback.onSwitchAccount(code, errorMsg, channelUid, toJsonForGame(userinfo, false));
                }
            });
        }

        @Override
        public void onLimitNotify(final AntiAddictInfo antiAddictInfo) {
            // The limit info is serialized twice with toJsonForGame(AntiAddictInfo): once for the
            // log line and once for the game.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeLog.d(TAG + "Android call Game --- onLimitNotify " + toJsonForGame(antiAddictInfo));
                    sdkCallback.onLimitNotify(toJsonForGame(antiAddictInfo));
                }
            });
        }

        @Override
        public void onBindAccount(final int code, final String errorMsg, final UserInfo userInfo) {

            // The game callback is posted first but runs later on the UI thread, so it may run
            // after the bind bookkeeping below. Passing true makes the JSON carry the bind channel
            // name stored by the bind entry points, not the user's own from.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeLog.d(TAG + "Android call Game --- onBindAccount " + code);
                    String channelUid = "";
                    if(userInfo != null && !TextUtils.isEmpty(userInfo.getChannelUid())) {
                        channelUid = userInfo.getChannelUid();
                    }
                    sdkCallback.onBindAccount(code, errorMsg, channelUid, toJsonForGame(userInfo, true));
                }
            });
            String result = "failed";
            // Only a successful bind stores userInfo as the bound account. Code 2, for example,
            // records "cancel" and leaves the stored bind info untouched.
            if (code == 1) {
                HeSDKUserInfoManager.getInstance().setBindUserInfo(userInfo);
                result = "success";
            } else if (code == 2) {
                result = "cancel";
            }
            HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), HeSDKBuilder.getInstance().getBindChannelName(), HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", "bind_end", errorMsg, result);
            // Clears the bind flag that bindAccount and bindEmailAccount set, and resets the temp
            // user, on every outcome including failure.
            HeSDKBuilder.getInstance().setBindAccount(false);
            HeSDKUserInfoManager.getInstance().resetTemUserCache();
        }

        @Override
        public void OnFetchMobileCode(final int code, final String errorMsg, final int coolDownSeconds, final int codeLength) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeLog.d(TAG + "Android call Game --- OnFetchMobileCode " + code + " coolDownSeconds： " + coolDownSeconds + "  codeLength：" + codeLength);
                    sdkCallback.OnFetchMobileCode(code, errorMsg, coolDownSeconds, codeLength);
                }
            });
            // The code-fetch result is always recorded under the mobile channel. A failure puts
            // the error message, behind a fixed prefix, into the message field.
            if (code == 1) {
                HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), HeLoginChannel.mobile.name(), HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", "bind_getcode_result", "success", "success");
            } else {
                HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), HeLoginChannel.mobile.name(), HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", "bind_getcode_result", "获取验证码失败："+errorMsg, "failed");
            }
        }

        @Override
        public void onSwitchSDKAccount(final int code, final UserInfo userInfo, final String errorMsg) {
            // Like onLogin, clears the resume-login flag before anything else.
            HeSDKBuilder.getInstance().setResumeLogin(false);
            // Computed up front and made final so the UI runnable below can capture it; it falls
            // back to "" when there is no user or uid.
            final String channelUid = (userInfo != null && !TextUtils.isEmpty(userInfo.getChannelUid())) ? userInfo.getChannelUid() : "";

            final String from = HeSDKUserInfoManager.getInstance().getTempUser().getFrom();
            final String subChannelName = HeSDKUserInfoManager.getInstance().getTempUser().getSubChannelName();
            String result = "failed";
            if (code == 1) {
                result = "success";
            } else if (code == 2) {
                result = "cancel";
            } else {
                // On failure the temp user is reset here, after its from and sub channel values
                // were read above for dcLogin below, as onLogin also reads them before resetting.
                HeSDKUserInfoManager.getInstance().resetTemUserCache();//切换失败后将TempUser重置
                HeSDKAccountHelper.getInstance().logout2(activity);
            }
            // Unlike onLogin, a single SWITCH dcLogin call covers all three outcomes, and it
            // passes channelUid even on failure, where it is usually "".
            HeSDKAnalyticHelper.getInstance().dcLogin(HeSDKAnalyticHelper.DcLoginCategory.SWITCH, from, subChannelName, DcStep.LOGIN.getAfter(), result, "", channelUid, false, HeSDKBuilder.getInstance().getLogIndex());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeLog.d(TAG + "Android call Game --- onSwitchSDKAccount code: " + code + "  errorMsg:" + errorMsg);
                    sdkCallback.onSwitchSDKAccount(code, errorMsg, channelUid, toJsonForGame(userInfo, false));
                }
            });

        }
    };

    /**
     * Push messages reach the game on the main thread, 500 ms after arrival, through a Handler
     * bound to the main looper, whatever thread the push helper calls from.
     */
    private HeSDKNotifyListener notifyListener = new HeSDKNotifyListener() {
        @Override
        public void onMessageReceived(final String message) {
            HeLog.d(TAG + "Android call Game --- onNotifyReceived " + message);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sdkCallback.onNotificationResult(message);
                }
            }, 500);

        }
    };

    /**
     * Routes hardware and utility results by type tag with no thread change. "nfc", "gps", "web",
     * "network" and "bluetooth" each map to one callback, with "bluetooth" going to
     * onHeadsetResult. Any other tag is only logged, and the game hears nothing.
     */
    private HeSDKResultListener resultListener = new HeSDKResultListener() {
        @Override
        public void onMessageReceived(final int code, final String type, final String message) {

            HeLog.d(TAG + "Android call Game --- onMessageReceived " + message);

            if ("nfc".equals(type)) {
                sdkCallback.onNfcInfoResult(code, message);
            } else if ("gps".equals(type)) {
                sdkCallback.onGpsInfoResult(code, message);
            } else if ("web".equals(type)) {
                sdkCallback.onOpenWebResult(code, message);
            } else if ("network".equals(type)) {
                sdkCallback.onNetWorkResult(code, message);
            } else if ("bluetooth".equals(type)) {
                sdkCallback.onHeadsetResult(code, message);
            } else {
                HeLog.d(TAG +"type error");
            }
        }
    };

    /**
     * Verification-code results are passed straight through on the caller's thread. onVerifyCode
     * hands over the UserInfo object itself rather than its JSON.
     */
    private HeSDKUserListener userListener = new HeSDKUserListener() {

        @Override
        public void onGetVerifyCode(HeLoginChannel HeLoginType, String loginSource, int code, String message, int coolDownSeconds, int codeLength) {
            HeLog.d(TAG + "Android call Game --- onGetVerifyCode " + "HeLoginType:" + HeLoginType + "  loginSource:" + loginSource + "  code:" +code + " coolDownSeconds:" +coolDownSeconds + " codeLength:" +codeLength);
            sdkCallback.onGetVerifyCode(HeLoginType, loginSource, code, message, coolDownSeconds, codeLength);
        }

        @Override
        public void onVerifyCode(HeLoginChannel HeLoginType, String loginSource, int code, UserInfo userInfo, String message) {
            HeLog.d(TAG + "Android call Game --- onVerifyCode " + "HeLoginType:" + HeLoginType + "  loginSource:" + loginSource + "  code:" +code);
            sdkCallback.onVerifyCode(HeLoginType, loginSource, code, userInfo, message);
        }
    };


    /**
     * Stores only the Activity. This constructor registers no listener and leaves sdkCallback as
     * it was.
     */
    public SdkClient(Activity context) {
        activity = context;
    }

    /**
     * Stores both statics, then registers this instance's five listeners with the purchase, user
     * center, hardware, push and user helpers. Its toJsonForGame methods serve those listeners. A
     * later construction re-registers newer instances.
     */
    public SdkClient(Activity context,SdkCallback sdkCall){
        activity = context;
        sdkCallback = sdkCall;
        HeSDKPurchase.setListener(activity,purchaseListener);
        HeSDKUserCenter.setListener(accountListener);
        HeSDKHardwareHelper.getInstance().setUtilsListener(resultListener);
        HeSDKPushHelper.getInstance().setNotifyListener(notifyListener);
        HeSDKUserHelper.getInstance().setUserListener(userListener);
    }

    /**
     * Starts analytics and related background work using the stored Activity. With no Activity it
     * logs and returns before marking init as successful. Certificate download and payment config
     * start before the analytics SDK init, and the network listener and push record follow it.
     */
    public static void initDc(String dcInfoFromGame) {

        if (activity == null) {
            HeLog.e(TAG + "初始化打点失败");
            return;
        }

        OaidPemManager.downOaidPem(activity);//下载oaid证书

        PaymentConfigManager.getInstance().initPaymentDynamicConfig(activity);//初始化支付动态配置

        HeLog.d(TAG + " 当前采用的 Platform 为 " + HeSDKBuilder.getInstance().getDcPlatform());

        GspDcAgent.getInstance().initDcSDK(dcInfoFromGame);
        // The success flag is set right after initDcSDK returns; no result from that call is
        // checked.
        HeSDKBuilder.getInstance().setInitDcSuccess(true);

        // The provider is queried later, so it reports the level of whichever user is current at
        // that time, not the user at init time.
        GspMetaHive.getInstance().registerUserInfo(new GspMetaHive.UserInfoCallback() {
            @Override
            public String onUserLeverl() {
                return HeSDKUserInfoManager.getInstance().getUser().getLevel();
            }
        });

        HeSDKHardwareHelper.getInstance().registNetChange(activity);//联网状态监听

        //推送打点
        HeSDKPushHelper.getInstance().dcPush2(activity);

    }

    /*********************************************以下为游戏内方法****************************************************/

    public static void login(final String channelName) {

        HeLog.d(TAG + "Game call Android --- login ...");
        // Clears the bind flag left by bindAccount or bindEmailAccount before a plain login
        // starts.
        HeSDKBuilder.getInstance().setBindAccount(false);

        // Bumps the shared log index, for example from 3 to 4. The dcLogin records in onLogin and
        // onSwitchSDKAccount then carry the number of this attempt.
        int logIndex = HeSDKBuilder.getInstance().getLogIndex();

        HeSDKBuilder.getInstance().setLogIndex(++logIndex);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKUserCenter.login(activity,channelName);
            }
        });
    }

    public static String getCountryCodeList() {
        // Returns the asset text unparsed; the game does its own parsing.
        return CommonUtils.readAssetsTxt(activity, "countrycode.json");
    }

    public static void verifySms(String number, String code) {
        // Mobile bind step. Stores the mobile channel as the bind channel and records bind_start
        // with the current user's from and channel uid before the SMS code is checked.
        HeLog.d(TAG + "Game call Android --- valuatePhoneCode ...");
        HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.mobile.name());
        HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), HeLoginChannel.mobile.name(), HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", "bind_start", "", "");
        HeSDKAccountHelper.getInstance().valuateSms(activity, number, code);
    }

    public static void bindMobile(String areaCode, String phoneNum, String verifyCode) {
        // Same bind_start record as verifySms, but binds through the bind helper using area code,
        // number and code together.
        HeLog.d(TAG + "Game call Android --- bindMobile ...");
        HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.mobile.name());
        HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), HeLoginChannel.mobile.name(), HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", "bind_start", "", "");
        HeSDKAccountBindHelper.getInstance().bindMobile(activity, areaCode, phoneNum, verifyCode);
    }

    public static void bindAccount(final String channelName) {
        // The channel name and bind flag are stored before the UI call. onBindAccount later reads
        // the name for its analytics record and user JSON, then clears the flag.
        HeLog.d(TAG + "Game call Android --- bindAccount ...");
        HeSDKBuilder.getInstance().setBindChannelName(channelName);
        HeSDKBuilder.getInstance().setBindAccount(true);
        HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), channelName, HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", "bind_start", "", "");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKUserCenter.bindAccount(activity,channelName);
            }
        });
    }

    public static void bindEmailAccount(final String email){
        // Email variant of bindAccount: the channel name is fixed to the email enum name and the
        // address is passed through to the user center.
        HeLog.d(TAG + "Game call Android --- bindAccount ...");
        final String channelName = HeLoginChannel.email.name();
        HeSDKBuilder.getInstance().setBindChannelName(channelName);
        HeSDKBuilder.getInstance().setBindAccount(true);
        HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), channelName, HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", "bind_start", "", "");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKUserCenter.bindEmailAccount(activity,email);
            }
        });
    }

    public static void logout(final String channelName) {

        HeLog.d(TAG + "Game call Android --- logout ...");
        HeSDKAnalyticHelper.getInstance().dcLogout(channelName, DcStep.LOGOUT.getBefore(), "", "");
        submitRoleDataExitServer();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKUserCenter.logout(activity,channelName);
            }
        });
    }

    public static void logout() {

        HeLog.d(TAG + "Game call Android --- logout ...");
        String channelName = HeSDKUserInfoManager.getInstance().getUser().getFrom();
        HeSDKAnalyticHelper.getInstance().dcLogout(channelName, DcStep.LOGOUT.getBefore(), "", "");
        submitRoleDataExitServer();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKUserCenter.logout(activity);
            }
        });
    }

    /**
     * Builds an exitServer role record from the stored user and sends it through submitRoleData,
     * so it gets the same parsing and submission as a game report. Nothing is sent when the user
     * has no userID, for example before any role was submitted.
     */
    private static void submitRoleDataExitServer() {
        try {
            UserInfo userInfo = HeSDKUserInfoManager.getInstance().getUser();
            if (TextUtils.isEmpty(userInfo.getUserID())) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", userInfo.getUserID());
            jsonObject.put("userName", userInfo.getUserName());
            jsonObject.put("level", userInfo.getLevel());
            jsonObject.put("gameZoneId", userInfo.getGameZoneId());
            jsonObject.put("gameServerId", userInfo.getGameServerId());
            jsonObject.put("gameZoneName", userInfo.getGameZoneName());
            jsonObject.put("type", "exitServer");
            // roleCTime is always empty for this report; the other fields copy the stored user.
            jsonObject.put("roleCTime", "");
            submitRoleData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Older switch path. It records the SWITCH login_start itself with the bumped log index.
     * switchSdkAccount instead stores the channel name and leaves the start record out.
     */
    @Deprecated
    public static void switchAccount(final String channelName) {
        HeLog.d(TAG + "Game call Android --- changeAccount ...");
        HeSDKBuilder.getInstance().setBindAccount(false);
        int logIndex = HeSDKBuilder.getInstance().getLogIndex();

        HeSDKBuilder.getInstance().setLogIndex(++logIndex);

        HeSDKAnalyticHelper.getInstance().dcLogin(HeSDKAnalyticHelper.DcLoginCategory.SWITCH,channelName, "", "login_start", "", "", "", false, HeSDKBuilder.getInstance().getLogIndex());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKUserCenter.switchAccount(activity,channelName);
            }
        });
    }

    /**
     * Stores the target channel for the SDK and bumps the log index, which onSwitchSDKAccount
     * later passes to its single dcLogin record. Both switch methods call the same user center
     * switchAccount.
     */
    public static void switchSdkAccount(final String channelName) {
        HeLog.d(TAG + "Game call Android --- switchSdkAccount ...");
        HeSDKBuilder.getInstance().setBindAccount(false);
        HeSDKBuilder.getInstance().setSwitchChannelName(channelName);
        int logIndex = HeSDKBuilder.getInstance().getLogIndex();

        HeSDKBuilder.getInstance().setLogIndex(++logIndex);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKUserCenter.switchAccount(activity,channelName);
            }
        });
    }

    public static void callPay(final String json) {
        // Nothing happens when no Activity is stored, and malformed JSON only prints a stack
        // trace, so in both cases the game gets no pay result. Missing keys read as "" through
        // optString: {"goodsId":"g1","price":"6"} leaves currency, name, desc and both payloads
        // empty.
        HeLog.d(TAG + "Game call Android --- callPay， json : " + json);

        if(activity != null) {
            try {
                final JSONObject object = new JSONObject(json);
                String goodsId = object.optString("goodsId");
                final String channelName = object.optString("channelName");
                final String price  = object.optString("price");
                final String currency  = object.optString("currency");
                String name  = object.optString("name");
                String desc  = object.optString("desc");
                String developerPayload  = object.optString("developerPayload");
                String gameHeaderPayload  = object.optString("gameHeaderPayload");

                final PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.setGoodsId(goodsId);
                paymentInfo.setPrice(price);
                paymentInfo.setName(name);
                paymentInfo.setDesc(desc);
                paymentInfo.setDeveloperPayload(developerPayload);
                paymentInfo.setGameHeaderPayload(gameHeaderPayload);
                paymentInfo.setCurrency(currency);

                // The pay channel is stored and a call_payment record with the full raw JSON is
                // made on the calling thread, before the UI dispatch.
                HeSDKBuilder.getInstance().setPayChannelName(channelName);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, "call_payment", "", json, goodsId);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // orderSign and notifyId are optional and default to "". notifyId goes
                        // into the PaymentInfo, while orderSign is passed to pay as a separate
                        // argument next to price and currency.
                        String orderSign = "";
                        if (object.has("orderSign")) {
                            orderSign = object.optString("orderSign");
                        }
                        String notifyId = "";
                        if (object.has("notifyId")) {
                            notifyId = object.optString("notifyId");
                        }
                        paymentInfo.setNotifyId(notifyId);
                        HeSDKPurchase.pay(activity, channelName, paymentInfo, price, currency, orderSign);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static void submitRoleData(final String json) {
        // Parses the role JSON with UserInfo.getEntry and pushes ids, zone, server and level into
        // the environment in one call. userID fills both the game user id and the current game
        // user id arguments. Any exception, including a parse failure, is only logged.
        HeLog.d(TAG + "Game call Android --- submitRoleData， json : " + json);

        try {
            final UserInfo user = UserInfo.getEntry(json);
            String gameUserId = user.getUserID();
            String gameUserName = user.getUserName();

            String gameZonId = user.getGameZoneId();
            String gameServerId = user.getGameServerId();

            String currentGameUserId = user.getUserID();
            String gameLevel = user.getLevel();
            BasicEnvironment.getInstance().changeGameUserId(gameUserId, gameUserName, gameZonId, gameServerId, currentGameUserId, gameLevel);

            // The environment update above happens even without an Activity; only the user center
            // submission is skipped.
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HeSDKUserCenter.submitUserInfo(activity, user);
                    }
                });
            }
        } catch (Exception we){
            HeLog.e(TAG + "submitRoleData 失败: " + we.getMessage());
        }
    }

    public static void reportAntiAddictExecute(final String antiType) {
        // The raw string is recorded before parsing, so malformed input still gets an anti_dialog
        // record, even though the dialog never shows. Type 3 carries only a url. Any other type,
        // including a missing one that optInt reads as 0, uses title, message and status.
        HeLog.d(TAG + "Game call Android ---  reportAntiAddictExecute dialog " + antiType);

        HeSDKAnalyticHelper.getInstance().dcAnit("anti_dialog", antiType);

        try {
            final JSONObject object = new JSONObject(antiType);
            final AntiAddictInfo info = new AntiAddictInfo();
            int type = object.optInt("type");
            info.setType(type);

            if(type == 3) {
                String url = object.optString("url");
                info.setUrl(url);
            } else {
                String title = object.optString("title");
                String message = object.optString("message");
                int status = object.optInt("status");
                info.setTitle(title);
                info.setMessage(message);
                info.setStatus(status);
            }

            // A confirm reports dialog kind 1 to the game, which tells it apart from the auth
            // dialog, which reports kind 0 through the same callback.
            HeSDKUIHelper.getInstance().showLimitDialog(activity, info, new HeSDKConfirmListener() {
                @Override
                public void onConfirmReceived(int code) {
                    HeLog.d(TAG + "Android call Game --- showLimitDialog code: " + code);
                    HeSDKAnalyticHelper.getInstance().dcAnit("anti_diaolg_comfirm", "");
                    sdkCallback.onDialogClickResult(1, code);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showAuthDialog(final String authJson) {
        // showCancel defaults to false through optBoolean, and the cancel label is read only when
        // it is true. A confirm reports onDialogClickResult(0, code). A JSON error only prints a
        // stack trace.
        HeLog.d(TAG + "Game call Android ---  showAuthDialog dialog " + authJson);

        try {
            final JSONObject object = new JSONObject(authJson);
            final String content = object.optString("content");
            String title = object.optString("title");
            String confirm = object.optString("confirm");
            boolean showCancel = object.optBoolean("showCancel");

            AuthInfo info = new AuthInfo();
            info.setMessage(content);
            info.setTitle(title);
            info.setConfirm(confirm);
            info.setCanCancel(showCancel);

            if(showCancel) {
                String cancel = object.optString("cancel");
                info.setCancel(cancel);
            }


            HeSDKUIHelper.getInstance().showAuthDialog(activity, info, new HeSDKConfirmListener() {
                @Override
                public void onConfirmReceived(int code) {
                    HeLog.d(TAG + "Android call Game --- showAuthDialog code: " + code);
                    sdkCallback.onDialogClickResult(0, code);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setPushTopics(String[] topics) {
        // Topics are copied into a set, so duplicates collapse: ["news","events","news"] becomes
        // two topics, and the original order is not kept.
        HeLog.d(TAG + "Game call Android --- setPushTopics : " + StringUtils.join(topics, ","));
        Set<String> stringSet = new HashSet<String>();
        for (int i = 0; i < topics.length; i++) {
            stringSet.add(topics[i]);
        }
        HeSDKPushHelper.getInstance().setTopic(activity, stringSet);
    }

    public static void openStoreReview() {
        HeLog.d(TAG + "Game call Android --- openStoreReview ");
        if(HeSDKUIHelper.getInstance().hasReview()){
            HeSDKUIHelper.getInstance().openReview(activity);
        } else {
            // The channel is lowercased before the lookup. An empty store package means the
            // channel has no known store, so the user sees a toast and no intent is sent.
            String channel = HeSDKBuilder.getInstance().getChannelName().toLowerCase();
            String packageName = StorePackage.getAppMarketPackage(activity, channel);//获取应用商店包名

            if (TextUtils.isEmpty(packageName)) {
                HeLog.e(TAG + "当前渠道不支持跳转到应用商店 ： " + channel);
                String waring = RR.stringTo(activity, "he_store_unsuport");
                Toast.makeText(activity, waring, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                Uri uri = Uri.parse("market://details?id=" + SysUtils.getPackageName(activity));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(packageName);
                activity.startActivity(intent);
            } catch (Exception e) {
                HeLog.e(TAG, "跳转应用市场失败", e);

                // When the store cannot be opened, googleplay shows a localized resource string
                // and other channels show a fixed text.
                if (channel.toLowerCase().equals("googleplay")) {
                    String waring = RR.stringTo(activity, "he_store_uninstall");
                    Toast.makeText(activity, waring, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "未安装相应的应用商店", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void processNfcInfo(String title, String msg) {
        // Starts NFC processing. resultListener routes "nfc"-tagged results to onNfcInfoResult.
        HeLog.d(TAG + "Game call Android --- processNfcInfo ");
        HeSDKHardwareHelper.getInstance().processNfcInfo(activity, title, msg);
    }

    public static int getHeadSetStatus() {
        // Returns the helper's int status synchronously. There is no Activity null check here.
        HeLog.d(TAG + "Game call Android --- getHeadSetStatsu ");
        return HeSDKHardwareHelper.getInstance().getHeadSetStatus(activity);
    }

    public static void processGpsInfo() {
        // Starts GPS processing. resultListener routes "gps"-tagged results to onGpsInfoResult.
        HeLog.d(TAG + "Game call Android --- processGpsInfo ");
        HeSDKHardwareHelper.getInstance().processGpsInfo(activity);
    }

    /**
     * Synchronized on the class, which it shares with saveCrashInfo and saveLogInfo, so the three
     * never overlap. extract must be a flat JSON object that Gson can read as
     * HashMap<String,String>: {"level":"5","mode":"pvp"} gives two entries, each logged before
     * recording. An empty or null extract records with a null map.
     */
    public static synchronized void dc(String _ac_type, String extract) {

        HeLog.d(TAG + "Game call Android --- dc， _ac_type : " + _ac_type);
        HeLog.d(TAG + "Game call Android --- extract， extract : " + extract);
        if (!TextUtils.isEmpty(extract)) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = new Gson();
            HashMap<String, String> map = (HashMap<String, String>) gson.fromJson(extract, type);

            for (final Map.Entry<String, String> entry : map.entrySet()) {
                HeLog.d(TAG + "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }

            HeSDKAnalyticHelper.getInstance().record(_ac_type, map);
        } else {
            HeSDKAnalyticHelper.getInstance().record(_ac_type, null);
        }

    }

    public static void queryPurchaseHistory() {
        // Returns nothing here. purchaseListener's queryPurchaseHistoryAsync forwards the history
        // to the game, and sends "" when the list is empty.
        HeLog.d(TAG + "Game call Android --- queryPurchaseHistory ");

        if(activity != null) {
            HeSDKPurchase.queryPurchaseHistoryAsync(activity);
        }
    }

    public static void requestAllProductInfo() {
        // Returns nothing here. purchaseListener's queryAllProductInfo forwards the products, and
        // sends "" when the list is empty.
        HeLog.d(TAG + "Game call Android --- requestAllProductInfo ");

        if(activity != null) {
            HeSDKPurchase.requestAllProductInfo(activity);
        }
    }

    public static boolean needRequestAllProductInfo() {
        // Asks the current channel's adapter whether product info should be requested. Returns
        // false for an empty channel name, a missing adapter, or any exception, which is
        // swallowed.
        HeLog.d(TAG + "Game call Android --- needRequestAllProductInfo ");
        try {
            String channelName = HeSDKBuilder.getInstance().getChannelName();
            if(!TextUtils.isEmpty(channelName)) {
                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
                if(channelAdapter != null) {
                    return channelAdapter.getPaymentConfig();
                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    public static void setConsent(boolean isAgree) {
        // Agreement is written to preferences and onUserAgreed runs only when isAgree is true and
        // an Activity exists. A withdrawal updates the in-memory flags and sends consent "0", but
        // the stored preference is not cleared.
        HeLog.d(TAG + "Game call Android --- setConsent : " + isAgree);
        deviceAuth = isAgree;
        GspDcAgent.getInstance().setConsent(isAgree ? "1" : "0");
        HeSDKBaseInfo.getInstance().setAgreePrivacyPolicy(isAgree);
        if(isAgree && activity != null) {

            HeSharedPreferences.put(activity, "agreePrivacyPolicy", true);

            HeSDKCoreHelper.getInstance().onUserAgreed(activity);
        }
    }

    public static void setConsent(boolean allow, boolean isEu) {
        // Unlike the one-argument overload, this writes no preference and runs onUserAgreed before
        // the analytics consent call. The listener turns code 1 into onAuthResult(1, "") and any
        // other code into onAuthResult(0, msg).
        HeLog.d(TAG + "Game call Android --- setConsent type: " + allow + " showPanel: " + isEu);
        deviceAuth = allow;
        HeSDKBaseInfo.getInstance().setAgreePrivacyPolicy(allow);

        if(allow && activity != null) {
            //统一处理同意隐私协议回调
            HeSDKCoreHelper.getInstance().onUserAgreed(activity);
        }

        GspDcAgent.getInstance().setConsent(allow, isEu, new DcAuthListener() {
            @Override
            public void onReceived(int code, String msg) {
                HeLog.d(TAG + "Android call Game --- setConsent code"  + code + "  msg:" + msg);
                if(code == 1) {
                    sdkCallback.onAuthResult(1, "");
                } else {
                    sdkCallback.onAuthResult(0, msg);
                }
            }
        });
    }

    /**
     * Empty data is answered at once with code 0. An unsupported type returns with neither a
     * callback nor a record. A JSON error answers code 0 with a parameter-error message.
     */
    public static void share(String data) {

        HeLog.d(TAG + "Game call Android --- share， extract : " + data);

        if(TextUtils.isEmpty(data)) {
            sdkCallback.onShareResult(0, "请选择分享类型");
            return;
        }

        try {

            final HashMap<String, String> extractMap = new HashMap<String, String>();

            JSONObject object = new JSONObject(data);

            String shareType = object.optString("shareType");
            String imgPath = object.optString("imgPath");
            String shareContent = object.optString("shareContent");
            String shareTitle = object.optString("shareTitle");
            String targetUrl = object.optString("targetUrl");
            boolean isSysSocial = object.optBoolean("isSysSocial");
            String partyIds = object.optString("partyIds");
            String labelIds = object.optString("labelIds");
            String videoPaths = object.optString("videoPaths");
            String imageVideoPaths = object.optString("imageVideoPaths");
            ShareInfo info = new ShareInfo();

            info.setImgPath(imgPath);
            info.setShareText(shareContent);
            info.setShareTitle(shareTitle);
            info.setTargetUrl(targetUrl);
            info.setPartyIds(partyIds);
            info.setLabelIds(labelIds);
            info.setVideoPaths(videoPaths);
            info.setImageVideoPaths(imageVideoPaths);


            // shareType is compared case-sensitively with the enum names: "WeChatFriends" matches,
            // while "wechatfriends" falls through to the unsupported branch.
            if (shareType.equals(ShareType.QQFriends.name())) {
                info.setShareType(ShareType.QQFriends);

            } else if (shareType.equals(ShareType.QZone.name())) {
                info.setShareType(ShareType.QZone);

            } else if (shareType.equals(ShareType.WeChatFriends.name())) {
                info.setShareType(ShareType.WeChatFriends);

            } else if (shareType.equals(ShareType.WeChatMoments.name())) {

                info.setShareType(ShareType.WeChatMoments);
            } else if (shareType.equals(ShareType.SinaWeibo.name())) {
                info.setShareType(ShareType.SinaWeibo);

            } else if (shareType.equals(ShareType.Facebook.name())) {
                info.setShareType(ShareType.Facebook);

            } else if (shareType.equals(ShareType.Instagram.name())) {
                info.setShareType(ShareType.Instagram);

            } else if (shareType.equals(ShareType.Twitter.name())) {
                info.setShareType(ShareType.Twitter);

            } else if (shareType.equals(ShareType.Messager.name())) {
                info.setShareType(ShareType.Messager);

            } else if (shareType.equals(ShareType.LinkedIn.name())){
                info.setShareType(ShareType.LinkedIn);
            } else if (shareType.equals(ShareType.WhatsAPP.name())) {
                info.setShareType(ShareType.WhatsAPP);

            } else if (shareType.equals(ShareType.PhotoAlbum.name())) {
                info.setShareType(ShareType.PhotoAlbum);

            }else if (shareType.equals(ShareType.Taptap.name())){
                info.setShareType(ShareType.Taptap);
            } else if (shareType.equals(ShareType.DouYin.name())){

                info.setShareType(ShareType.DouYin);
            }else {
                HeLog.d(TAG + "分享到暂不支持的平台");
                return;
            }

            // The start record and the end record in the callback share one map, so the end record
            // still carries share_type. op_step is overwritten to "end", and op_result and, on
            // failure, op_message are added.
            extractMap.put("share_type", shareType);
            extractMap.put("op_step","start");
            HeSDKAnalyticHelper.getInstance().dcShare(extractMap);

            HeSDKShareHelper.getInstance().share(activity, info, isSysSocial, new HeSDKResultCallback() {
                @Override
                public void onResult(final ResultCode resultCode, final String message) {
                    HeLog.d(TAG + "Android call Game --- share code: " + resultCode + "  msg:" + message);

                    extractMap.put("op_step","end");

                    // The game codes match the recorded op_result: Success is 1, Cancel is 2, and
                    // any other result is 0 with the helper's message.
                    if(resultCode == ResultCode.Success) {
                        sdkCallback.onShareResult(1, "success");
                        extractMap.put("op_result", "1");
                    } else if(resultCode == ResultCode.Cancel) {
                        sdkCallback.onShareResult(2, "cancel");
                        extractMap.put("op_result", "2");
                    } else {
                        sdkCallback.onShareResult(0, message);
                        extractMap.put("op_result", "0");
                        extractMap.put("op_message", message);
                    }

                    HeSDKAnalyticHelper.getInstance().dcShare(extractMap);

                }
            });

        } catch (JSONException e) {
            HeLog.e(TAG, "分享失败，请检查穿参", e);
            sdkCallback.onShareResult(0, "参数异常");
        }
    }

    public static void fetchSms(String number) {

        // Records bind_getcode with the raw number before asking the account helper to send the
        // SMS.
        HeLog.d(TAG + "Game call Android --- fetchMobileCode ...");

        HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(), HeLoginChannel.mobile.name(), HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), number, "bind_getcode", "start", "");
        HeSDKAccountHelper.getInstance().sendSms(activity, number);
    }

    public static void getCodeByChannelUid(String loginSource, String acType, String channelUid) {
        // Only the mobile channel is supported. Any other acType is answered immediately with code
        // 0, tagged as the email channel, with zero cool-down and zero code length.
        HeLog.d(TAG + "Game call Android --- GetCodeByChannelUid ..." + channelUid + "  loginSource:" + loginSource + "  channelName:" + acType);

        if(HeLoginChannel.mobile.name().equals(acType)) {
            HeSDKUserHelper.getInstance().sendSmsByCid(activity, loginSource, channelUid);
        } else {
            sdkCallback.onGetVerifyCode(HeLoginChannel.email, loginSource, 0, "暂不支持邮箱验证码验证", 0, 0);
        }
    }

    public static void verifyCodeByChannelUid(String loginSource, String acType, String channelUid, String code) {
        // Mobile codes go to the user helper. Any other acType gets an immediate code-0 verify
        // result with a null user.
        HeLog.d(TAG + "Game call Android --- VerifyCodeByChannelUid channelUid:" + channelUid + "  loginSource:" +loginSource + "  channelName:" +acType);

        if(HeLoginChannel.mobile.name().equals(acType)) {
            HeSDKUserHelper.getInstance().verifySmsByCid(activity, loginSource, channelUid, code);
        } else {
            sdkCallback.onVerifyCode(HeLoginChannel.email, loginSource, 0, null, "暂不支持邮箱验证码验证");
        }
    }

    public static void getCodeByUser(String loginSource, String acType, String area, String number) {
        // Same channel rule as getCodeByChannelUid, but the number is given directly with its area
        // code instead of being found by channel uid.
        HeLog.d(TAG + "Game call Android --- GetCodeByUser number:" + number + "  loginSource:" +loginSource + "  channelName:" +acType);

        if(HeLoginChannel.mobile.name().equals(acType)) {
            HeSDKUserHelper.getInstance().sendSmsByUser(activity,loginSource, area, number);
        } else {
            sdkCallback.onGetVerifyCode(HeLoginChannel.email, loginSource, 0, "暂不支持邮箱验证码验证", 0, 0);
        }
    }

    public static void verifyCodeByUser(String loginSource, String acType, String countryCode, String number, String code) {
        // Same channel rule as verifyCodeByChannelUid, identifying the user by country code and
        // number.
        HeLog.d(TAG + "Game call Android --- VerifyCodeByChannelUid number:" + number + " loginSource:" + loginSource + " channelName:" + acType);

        if(HeLoginChannel.mobile.name().equals(acType)) {
            HeSDKUserHelper.getInstance().verifySmsByUser(activity,loginSource, countryCode, number, code);
        } else {
            sdkCallback.onVerifyCode(HeLoginChannel.email, loginSource, 0, null, "暂不支持邮箱验证码验证");
        }
    }

    public static void showCommunity(String data) {
        // Without an Activity nothing happens. A JSON error is only logged, so no failure reaches
        // the game.
        HeLog.d(TAG + "Game call Android --- showCommunity， json : " + data);

        if(activity != null) {

            try {
                JSONObject object = new JSONObject(data);
                final String gold = object.optString("gold");
                final String silver = object.optString("silver");
                final String roleAvatar = object.optString("roleavatar");
                final String roleid = object.optString("roleid");
                final String rolesid = object.optString("rolesid");
                final String vip = object.optString("vip");
                final String ext = object.optString("ext");
                final String uver = object.optString("uver");

                // Checking has() first means an absent key takes the default while a present key
                // is used as given: {"padding":0} gives 0, but no padding key gives 1. The three
                // feature flags default to true.
                String url = object.has("url") ? object.optString("url") : "";
                boolean useCommunity = object.has("useCommunity") ? object.optBoolean("useCommunity") : true;
                String first = object.has("first") ? object.optString("first") : "";
                boolean useCustomerService = object.has("useCustomerService") ? object.optBoolean("useCustomerService") : true;
                boolean useRaiders = object.has("useRaiders") ? object.optBoolean("useRaiders") : true;
                int padding = object.has("padding") ? object.optInt("padding") : 1;

                String level = HeSDKUserInfoManager.getInstance().getUser().getLevel();

                String promoter = HeSDKUserInfoManager.getInstance().getUser().getFrom();
                UserInfo userInfo = HeSDKUserInfoManager.getInstance().getUser();

                // The role name comes from the JSON unless the key is absent or empty, and then
                // falls back to the current user's name. The role id below follows the same rule
                // with userID.
                String role_name;
                if(object.has("userName")) {
                    role_name = object.optString("userName");
                    if(TextUtils.isEmpty(role_name)) {
                        role_name = userInfo.getUserName();
                    }
                } else {
                    role_name = userInfo.getUserName();
                }

                String role_id;
                if(object.has("userId")) {
                    role_id = object.optString("userId");
                    if(TextUtils.isEmpty(role_id)) {
                        role_id = userInfo.getUserID();
                    }
                } else {
                    role_id = userInfo.getUserID();
                }

                String oppid = "";
                // The community app id is read from a different asset config key for the CN
                // analytics node than for any other node.
                if(HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
                    oppid = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_android_community_appid");
                } else {
                    oppid = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_android_community_oversea_appid");
                }

                HeSDKCommunityHelper.goHeCommunity(activity, oppid, url, gold, silver,
                        roleAvatar, roleid, rolesid, vip, ext, uver, level, promoter, role_name,
                        HeSDKBuilder.getInstance().getDcPlatform(), role_id, GspMetaInfo.getInstance().getSessionUuid(),
                        useCommunity, useCustomerService, useRaiders, first, padding
                );
            } catch (JSONException e) {
                HeLog.e(TAG, "社区界面打开失败", e);
            }
        }

    }

    public static void getIpInfo() {
        // The long returned by the before record is handed back to the after record together with
        // the server message, so the two records can be paired. The game gets 1 with the message
        // on success, and 0 with "" otherwise.
        HeLog.d(TAG + "Game call Android --- getIpInfo ");
        final long requestTime = HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_GEOIPS.getBefore(), "", 0);

        HeSDKCertHelper.getInstance().getIpInfoFromCube(activity, new HeSDKNetCallback() {
            @Override
            public void onResult(final HeSDKNetCallback.ResultCode resultCode, final String message) {
                HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_GEOIPS.getAfter(), message, requestTime);
                if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                    sdkCallback.onIpInfoResult(1, message);
                } else {
                    sdkCallback.onIpInfoResult(0, "");
                }
            }
        });
    }

    public static void requestPermissions(String[] permissions) {
        // Without an Activity there is no callback at all. An exception from the permission
        // builder answers 0 with "".
        HeLog.d(TAG + "Game call Android --- requestPermissions : " + StringUtils.join(permissions, ","));
        if (activity != null) {
            try {
                HePermissions.with(activity)
                        .permission(permissions)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // A full grant answers 1 with "". A partial grant answers 0 with a
                                // JSON array of the granted names, such as
                                // ["android.permission.CAMERA"].
                                if (isAll) {
                                    HeLog.d(TAG + "获取权限成功");
                                    sdkCallback.onRequestPermissionResult(1, "");
                                } else {
                                    HeLog.d(TAG + "获取权限成功，部分权限未正常授予");
                                    Gson gson = new Gson();
                                    sdkCallback.onRequestPermissionResult(0, gson.toJson(granted));
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // Denial always answers 0 with "". The quick flag, permanent
                                // denial, changes only the log line.
                                sdkCallback.onRequestPermissionResult(0, "");
                                if (quick) {
                                    HeLog.d(TAG + "被永久拒绝授权，请手动授予权限");
                                } else {
                                    HeLog.d(TAG + "获取权限失败");
                                }
                            }
                        });
            } catch (Exception e) {
                sdkCallback.onRequestPermissionResult(0, "");
                HeLog.e(TAG, "权限申请异常", e);
            }
        }
    }

    public static void openAppPermissionSetting() {
        // Opens this app's permission settings, and only when an Activity is stored.
        HeLog.d(TAG + "Game call Android --- openAppPermissionSetting ");
        if (activity != null) {
            HePermissions.gotoPermissionSettings(activity);
        }
    }

    public static void openWifiSetting() {
        // Opens the system Wi-Fi settings through the utils helper, and only when an Activity is
        // stored.
        HeLog.d(TAG + "Game call Android --- openWifiSetting ");
        if (activity != null) {
            HeSDKUtilsHelper.getInstance().openSystemSettings(activity, Settings.ACTION_WIFI_SETTINGS);
        }
    }

    public static boolean hasPermissions(String[] permissions) {
        // Reports false without an Activity, whatever the permissions.
        if (activity != null) {
            return HePermissions.isHasPermission(activity, permissions);
        }
        return false;
    }

    public static void exit() {
        // The exit flow runs on the UI thread. The game always receives true as the second onExit
        // argument, whatever code the helper returns.
        HeLog.d(TAG + "Game call Android --- exit ");

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeSDKUIHelper.getInstance().exit(activity, new ChannelSDKCallback() {
                        @Override
                        public void onResult(int code, int msg, String s) {
                            HeLog.d(TAG + "Android call Game --- exit， status : " + code);
                            sdkCallback.onExit(code, true);
                        }
                    });
                }
            });
        }
    }

    public static void gameUpdate(boolean isMarket, String dwUrl, boolean openDownloadDialog) {
        // With no Activity nothing happens. isMarket picks between the store path and a direct APK
        // download.
        HeLog.d(TAG + "Game call Android --- gameUpdate ");
        if (activity != null) {
            if (isMarket) {
                //跳转应用商店界面
                if (HeSDKUIHelper.getInstance().hasAppUpdate() && TextUtils.isEmpty(dwUrl)) {
                    HeSDKUIHelper.getInstance().appUpdate(activity);
                } else {
                    String channel = HeSDKBuilder.getInstance().getChannelName().toLowerCase();
                    String packageName = StorePackage.getAppMarketPackage(activity, channel);//获取应用商店包名

                    if (TextUtils.isEmpty(packageName)) {
                        HeLog.e(TAG + "当前渠道不支持跳转到应用商店详情界面 ： " + channel);
                        String waring = RR.stringTo(activity, "he_store_unsuport");
                        Toast.makeText(activity, waring, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        Uri uri = Uri.parse("market://details?id=" + SysUtils.getPackageName(activity));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(packageName);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        HeLog.e(TAG, "跳转应用市场失败", e);

                        if (channel.toLowerCase().equals("googleplay")) {
                            String waring = RR.stringTo(activity, "he_store_uninstall");
                            Toast.makeText(activity, waring, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "未安装相应的应用商店", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } else {
                //下载apk
                final long availSize = ApkUpdateUtils.getInstance().getAvailROMSize(activity);
                HeLog.d(TAG + "ApkDownload 可用内存大小： " + availSize);

                // Free space is read once, before the download starts, and every progress tick
                // compares the total file size against that single value.
                ApkUpdateUtils.getInstance().downApk(activity, dwUrl, openDownloadDialog, new HeSDKDownloadListener() {

                    @Override
                    public void onDownloadSuccess() {
                        HeLog.d(TAG + "Android call Game --- onDownloadAPKSuccess ");
                        sdkCallback.onDownloadResult(1, 0, 0);
                    }

                    @Override
                    public void onDownloading(int downLoadSize, int fileSize) {
                        HeLog.d(TAG + "Android call Game --- onDownloading " + downLoadSize  + " totalBytes: " + fileSize);
                        // For example, with availSize 500 and fileSize 800 the game gets code 3
                        // and the download is cancelled. Otherwise it gets code 2 with both sizes.
                        // Success sends 1 and failure sends 0, both with zero sizes.
                        if(fileSize > availSize) {
                            sdkCallback.onDownloadResult(3, 0, 0);
                            ApkUpdateUtils.getInstance().cancelDownload();
                        } else {
                            sdkCallback.onDownloadResult(2, downLoadSize, fileSize);
                        }

                    }

                    @Override
                    public void onDownloadFailed() {
                        HeLog.d(TAG + "Android call Game  --- onDownloadFailed ");
                        sdkCallback.onDownloadResult(0, 0, 0);
                    }
                });

            }
        }
    }

    public static void pauseDownload() {
        // Uses the same cancel as the out-of-space path; no result is sent to the game from here.
        ApkUpdateUtils.getInstance().cancelDownload();
    }

    public static boolean installApk(boolean isCheckMd5, String checkMd5) {
        // A null or empty md5 becomes "". Any other md5 is lowercased so uppercase hex from the
        // game matches. The APK path is the helper's fixed local save path.
        HeLog.d(TAG+"Game call Android --- installApk  varify ："+isCheckMd5 +"  " +checkMd5);

        String path = ApkUpdateUtils.getInstance().getLocalApkDownSavePath(activity);

        return ApkUpdateUtils.getInstance().installNormal(activity, path, isCheckMd5, (TextUtils.isEmpty(checkMd5)) ? "" : checkMd5.toLowerCase());
    }

    public static boolean isDownLoad(String checkMd5) {
        // Same md5 handling as installApk; returns the helper's check synchronously.
        HeLog.d(TAG+"Game call Android --- downloadFinish  md5 ："+checkMd5);

        String path = ApkUpdateUtils.getInstance().getLocalApkDownSavePath(activity);

        return ApkUpdateUtils.getInstance().isDownLoad(path ,(TextUtils.isEmpty(checkMd5)) ? "" : checkMd5.toLowerCase());
    }

    public static void isDownLoadAsync(String checkMd5) {
        // Asynchronous form of isDownLoad: only the code reaches the game, through
        // onDownloadFinish, and the listener's other two arguments are ignored.
        HeLog.d(TAG+"Game call Android --- isDownLoadAsyc  md5 ："+checkMd5);

        String path = ApkUpdateUtils.getInstance().getLocalApkDownSavePath(activity);

        ApkUpdateUtils.getInstance().isDownLoadAsync(path, (TextUtils.isEmpty(checkMd5)) ? "" : checkMd5.toLowerCase(), new HeSDKResultListener() {
            @Override
            public void onMessageReceived(int code, String msg, String orderId) {
                HeLog.d(TAG+"Android call Game --- isDownLoadAsyc  code ："+code);
                sdkCallback.onDownloadFinish(code);
            }
        });
    }

    public static void cleanDownLoad() {
        // Clears the download through the helper using the stored Activity.
        HeLog.d(TAG + "Game call Android --- cleanDownLoad");
        ApkUpdateUtils.getInstance().clearDownload(activity);
    }

    /**
     * SDK实名认证查询
     * @param isShowUI 为true时结果通过onVerifiedResult回调；为false时通过onQueryRealName回调
     */
    public static void getVerifiedInfo(final boolean isShowUI) {
        HeLog.d(TAG + "Game call Android --- getVerifiedInfo isShowUI : " + isShowUI);

        // The game-query record is made before the Activity check, so it is made even when the
        // query cannot run.
        HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.GAME_QUERY.getValue(), null, null, null, "", "", "");

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeSDKUserCenter.getVerifiedInfo(activity, isShowUI, new ChannelSDKVerifiedCallback() {
                        // This channel callback always reports through onVerifiedResult with code
                        // 0, whatever isShowUI is. Only the second callback below follows the
                        // isShowUI rule.
                        @Override
                        public void onResult(boolean isVerified, int isAdult, int age) {
                            HeLog.d(TAG + "Android call Game --- getVerifiedInfo， verified : " + isVerified + "   adult : " + isAdult + "   age : " + age + "  isShowUI : " + isShowUI);
                            sdkCallback.onVerifiedResult(isVerified, isAdult, age, 0);
                        }

                    }, new HeSdkVerifiedCallBack() {
                        @Override
                        public void onResult(boolean isVerified, int isAdult, int age, String message, int code) {
                            HeLog.d(TAG + "Android call Game --- HeSdkVerifiedCallBack getVerifiedInfo， verified : " + isVerified + "   adult : " + isAdult + "   age : " + age + "  isShowUI : " + isShowUI);
                            if (isShowUI) {
                                sdkCallback.onVerifiedResult(isVerified, isAdult, age, code);
                            } else {
                                sdkCallback.onQueryRealName(isVerified, isAdult, age, message, code);
                            }
                        }
                    });
                }
            });
        }


    }

    public static String getDcPlatform() {
        // Returns the builder's analytics platform name unchanged.
        return HeSDKBuilder.getInstance().getDcPlatform();
    }

    public static String getDeviceUdid() {
        // Returns "0" until consent is given in this process. After consent it returns the Android
        // id, or "1" when that id comes back empty, so the result is never an empty string.
        String udid = "0";
        if(deviceAuth) {
            udid = UDIDUtils.getAndroidId(activity);
            if(TextUtils.isEmpty(udid)) {
                udid = "1";
            }
        }
        return udid;
    }


    public static boolean hasPrivacyDialog() {

        // True only when the asset config value gsp_channel_privacy equals "true" ignoring case. A
        // missing value or a missing Activity gives false.
        if(activity != null) {
            String value = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_channel_privacy");

            if(!TextUtils.isEmpty(value) && value.toLowerCase().equals("true")) {
                return true;
            }
        }
        return false;
    }

    public static void gdprSetting() {
        // This check compares exactly with "googleplay", without lowercasing, unlike the store
        // paths. The settings screen is found by class name, and Class.forName throws
        // ClassNotFoundException, which is logged, when it is not packaged.
        if (HeSDKBuilder.getInstance().getChannelName().equals("googleplay")) {
            try {
                Class<?> clazz = Class.forName("com.misarel.hei.android.HeGDPRActivity");
                if (clazz != null) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.misarel.hei.android.HeGDPRActivity");
                    intent.putExtra("type", 0);
                    activity.startActivity(intent);
                } else {
                    HeLog.e(TAG + " 未引入GDPR SDK");
                }
            } catch (ClassNotFoundException e) {
                HeLog.e(TAG + " 未引入GDPR SDK");
            }
        } else {
            HeLog.d(TAG + " 当前仅GooglePlay支持GDPR");
        }

    }

    public static void killProcess() {
        // Kills the current process by its own pid, followed by System.exit(0).
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static synchronized void saveCrashInfo(final String crash, final String stack, final String version) {
        // The stored text is crash, a newline, "stack traceback:" and the stack: crash "E" and
        // stack "S" give "E\nstack traceback:\nS". The version is uppercased with Locale.US so
        // device locales such as Turkish do not change the letters.
        String str = crash + "\n";
        HeLog.d(TAG + "saveCrashInfo msg : " + crash);
        ErrorLogHelper.getInstance().saveCrashMsg(str + "stack traceback:\n" + stack, version.toUpperCase(Locale.US));
    }

    public static synchronized void saveLogInfo(final String errorType, final String appId,final String errorVersion, final String errorLevel) {
        // The version is lowercased and the level uppercased, both with Locale.US, so the same
        // input always stores the same keys.
        HeLog.d(TAG + "Game call Android --- saveLogInfo msg : " + errorType + "  logType: " + errorLevel);
        ErrorLogHelper.getInstance().saveErrorLog(errorType,appId, errorVersion.toLowerCase(Locale.US), errorLevel.toUpperCase(Locale.US));
    }

    public static void trackEventAnalytics(String eventInfo, String product) {
        // Both strings must be flat JSON objects of strings. An empty string leaves that map as an
        // empty HashMap instead of null, unlike dc, which records with null.
        HeLog.d(TAG + "Game call Android --- onEvent eventInfo : " + eventInfo+"  message: "+product);

        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        Gson gson = new Gson();

        Map<String, String> infomap = new HashMap<String, String>();
        Map<String, String> productMap = new HashMap<String, String>();
        if(!TextUtils.isEmpty(product)) {
            productMap = gson.fromJson(product, type);
        }

        if(!TextUtils.isEmpty(eventInfo)) {
            infomap = gson.fromJson(eventInfo, type);
        }

        HeSDKAnalyticHelper.getInstance().logEvent(activity, infomap, productMap);
    }

    public static void setDefaultLanguage(String lang) {
        // Only two tags are rewritten: "zh_hant" becomes "zh-hant" and "zh_hans" becomes "zh". Any
        // other tag is stored and applied unchanged.
        HeLog.d(TAG + "Game call Android --- saveSelectLanguage ...");

        if(lang.equals("zh_hant")) {
            lang = "zh-hant";
        } else if(lang.equals("zh_hans")) {
            lang = "zh";
        }
        HeSDKBuilder.getInstance().setLang(lang);

        LocaleUtils.updateLocale(activity, lang);
    }

    public static void setClipboard(String text) {
        HeLog.d(TAG + "Game call Android --- setClipboard ..." +text);
        // Copies the text to the clipboard using the stored Activity.
        CommonUtils.setClipboard(activity, text);
    }

    public static String getNetworkType() {
        // Returns "unknown" without an Activity. Otherwise it returns the helper's type lowercased
        // with Locale.ROOT.
        String netWorkType = "unknown";
        if(activity != null) {
            netWorkType = NetworkUtils.getNetworkType(activity).toLowerCase(Locale.ROOT);
        }
        return netWorkType;
    }

    public static void showWebPage(String url, String orientation, int left, int right, int top, int bottom, String closePath, String backPath) {
        // Opens the web page with the "game" source tag, the given margins and the close and back
        // paths. The last two helper arguments are empty strings.
        HeLog.d(TAG + "Game call Android --- ShowWebPage ..." +url + "  orientation: "+orientation+"  left: "+left+
                "  right: "+right+"  top: "+bottom+"  right: "+bottom+"  closePath: "+closePath+"  backPath: "+backPath);
        HeSDKHardwareHelper.getInstance().showWebActivity(activity, url, orientation, "game" , left, right,top,bottom, closePath, backPath, "", "");
    }

    public static void showWebPage(String url) {
        // Short overload: only the url and the "game" source tag reach the helper.
        HeLog.d(TAG + "Game call Android --- ShowWebPage ..." +url);
        HeSDKHardwareHelper.getInstance().showWebActivity(activity, url, "game");
    }

    public static String getDcCommonInfo() {
        HeLog.d(TAG + "Game call Android --- getDcCommonInfo ...");
        // Starts from the analytics base info, or from an empty object if that cannot be parsed.
        // Query entries are then merged over it, so a repeated key takes the query value: base
        // {"a":"1"} with query {a=2, b=3} gives {"a":"2","b":"3"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(GspDcAgent.getInstance().getDcBaseInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> quaryMap = HeSDKBuilder.getInstance().getQuary();
        if(quaryMap != null) {
            try {
                if(quaryMap.size() > 0) {
                    for (final Map.Entry<String, String> entry : quaryMap.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String data = jsonObject.toString();
        HeLog.d(TAG + "Android call Game --- getDcCommonInfo : " + data);

        return jsonObject.toString();
    }

    public static int getDcSeqId() {
        // Returns the sequence id from the environment's current meta info.
        HeLog.d(TAG + "Game call Android --- getDcSeqId ...");
        return BasicEnvironment.getInstance().getMetaInfo().getSeq_id();
    }

    public static String getCachePath() {
        // Returns the absolute path of the Activity's cache directory. There is no null check
        // here.
        return activity.getCacheDir().getAbsolutePath();
    }

    public static void getABTestInfo(String data) {
        // Adds biAppId and releaseChannel to the game's JSON before the request. The game's
        // requestId is kept in case the server does not echo one. Without an Activity, or on a
        // JSON error, no callback is made.
        HeLog.d(TAG + "Game call Android --- getABTestInfo， json : " + data);

        if(activity != null) {
            try {

                final JSONObject json = new JSONObject(data);
                json.put("biAppId", HeSDKBuilder.getInstance().getDcAppId());
                json.put("releaseChannel",HeSDKBuilder.getInstance().getDcPlatform());

                final String requestIdFinal = json.optString("requestId");
                HeLog.d(TAG + "Game call Android --- getABTestInfo， local RequestId : "+ requestIdFinal);

                final long requestTime = HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_ABTEST.getBefore(), "", 0);

                HeSDKCertHelper.getInstance().getABTestInfo(activity, json, new HeSDKNetCallback() {
                    @Override
                    public void onResult(final HeSDKNetCallback.ResultCode resultCode, final String message) {
                        if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                            HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_ABTEST.getAfter(), "", requestTime);

                            // A success prefers the requestId from the response and falls back to
                            // the local one. If the response is not JSON, it still reports code 1
                            // with the local id. A failure always reports the local id.
                            String local_RequestId = requestIdFinal;

                            try {
                                JSONObject jo = new JSONObject(message);
                                local_RequestId = jo.optString("requestId", requestIdFinal);

                                HeLog.d(TAG + "Game call Android --- getABTestInfo， server RequestId : "+ jo.optString("requestId"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            sdkCallback.onABTestResult(1,message, local_RequestId);
                        } else {
                            HeLog.d(TAG + "Game call Android --- getABTestInfo， requestError RequestId : "+ requestIdFinal);
                            HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_ABTEST.getAfter(), message, requestTime);
                            sdkCallback.onABTestResult(0,message, requestIdFinal);

                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void lockABTest(String data) {
        // Adds biAppId and the current game user id. The result goes only to the paired analytics
        // records and is never forwarded to the game.
        HeLog.d(TAG + "Game call Android --- lockABTest， json : " + data);

        if(activity != null) {
            try {

                final JSONObject json = new JSONObject(data);
                json.put("biAppId", HeSDKBuilder.getInstance().getDcAppId());
                json.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
                final String operation = json.optString("operation");

                final long requestTime = HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_OPERATION.getBefore(),operation,0);

                HeSDKCertHelper.getInstance().lockABTest(activity, json, new HeSDKNetCallback() {
                    @Override
                    public void onResult(final HeSDKNetCallback.ResultCode resultCode, final String message) {

                        HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_OPERATION.getAfter(),operation,requestTime);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void getAbBatchTestInfo(String data) {
        // paramKeys must be a string holding JSON array text, such as "[\"k1\",\"k2\"]". It is
        // replaced by a real array before sending. A missing key or bad text throws, is caught
        // below and prints only, so no callback is made.
        HeLog.d(TAG + "Game call Android --- getAbBatchTestInfo， json : " + data);

        if(activity != null) {
            try {

                final JSONObject json = new JSONObject(data);

                String temp=json.getString("paramKeys");

                JSONArray paramKeysArray = new JSONArray(temp);
                HeLog.d(TAG + "Tester --- getAbBatchTestInfo， paramKeysArray : "+ paramKeysArray.toString());

                json.put("paramKeys",paramKeysArray);

                json.put("biAppId", HeSDKBuilder.getInstance().getDcAppId());

                final String requestIdFinal = json.optString("requestId");

                HeLog.d(TAG + "Game call Android --- getAbBatchTestInfo， local RequestId : "+ requestIdFinal);

                final long requestTime = HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_BATCH_ACTIVATE.getBefore(), "", 0);

                HeSDKCertHelper.getInstance().getAbBatchTestInfo(activity, json, new HeSDKNetCallback() {
                    @Override
                    public void onResult(final HeSDKNetCallback.ResultCode resultCode, final String message) {
                        if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                            HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_BATCH_ACTIVATE.getAfter(), "", requestTime);
                            // Same requestId rule as getABTestInfo: the server's id if present,
                            // otherwise the local one. A failure reports the local id with code 0.
                            String local_RequestId = requestIdFinal;

                            try {
                                JSONObject jo = new JSONObject(message);
                                local_RequestId = jo.optString("requestId", requestIdFinal);
                                HeLog.d(TAG + "Game call Android --- getAbBatchTestInfo， server RequestId : "+ jo.optString("requestId"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            sdkCallback.OnABBatchTestResult(1,message,local_RequestId);
                        } else {
                            HeLog.d(TAG + "Game call Android --- getAbBatchTestInfo， requestError RequestId : "+ requestIdFinal);
                            HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_BATCH_ACTIVATE.getAfter(), message, requestTime);
                            sdkCallback.OnABBatchTestResult(0,message,requestIdFinal);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getAuditInfo(final String eventId, String jsonData, final String extra) {
        HeLog.d(TAG + "Game call Android --- getAuditInfo， eventid : " + eventId + " jsonData: " + jsonData+" extra: "+extra);

        // extra 中的 apiRequestId 放入 passThrough 透传，结构：{"passThrough" : {"apiRequestId" : xxxx}}
        JSONObject jsonBody = null;
        String apiRequestId = "";

        // When extra parses, its apiRequestId is also copied into passThrough, which is created if
        // absent: {"apiRequestId":"r1"} gains "passThrough":{"apiRequestId":"r1"}. When extra is
        // empty or fails to parse, the local id stays "".
        try {
            if (!TextUtils.isEmpty(extra)) {
                jsonBody = new JSONObject(extra);
                apiRequestId = jsonBody.optString("apiRequestId");
                JSONObject passThrough = jsonBody.optJSONObject("passThrough");
                if (passThrough == null) {
                    passThrough = new JSONObject();
                }
                passThrough.putOpt("apiRequestId", apiRequestId);
                jsonBody.putOpt("passThrough", passThrough);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestIdFinal = apiRequestId;
        // Every early exit still answers onAuditResult with code 0 and the local id, so each call
        // gets a result.
        if (activity == null) {
            sdkCallback.onAuditResult(0, "", "", requestIdFinal);
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            final String text = json.optString("text");

            // An empty or missing text is rejected before any request, with a message in the third
            // argument.
            if (TextUtils.isEmpty(text)) {
                sdkCallback.onAuditResult(0, "", "敏感词不能为空", requestIdFinal);
                return;
            }

            // The prepared extra is sent under the "extra" key of the game's JSON, and only when
            // it parsed.
            if (jsonBody != null) {
                json.put("extra", jsonBody);
            }

            final long requestTime = HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_AUDIT.getBefore(), "", 0);

            HeLog.d(TAG + "Game call Android --- getAuditInfo， local RequestId : " + requestIdFinal);

            HeSDKCensorHelper.getInstance().auditText(activity, eventId, json, HeSDKBuilder.getInstance().getInitIv(),
                    HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                        @Override
                        public void onResult(HeSDKNetCallback.ResultCode resultCode, String message) {
                            // Success reports 1 with riskLevel and the full server message. A
                            // response that is not JSON is reported as failure with the local id.
                            if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                                HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_AUDIT.getAfter(), "", requestTime);
                                try {
                                    JSONObject object = new JSONObject(message);
                                    String riskLevel = object.optString("riskLevel");

                                    JSONObject extraEntry = object.optJSONObject("auxInfo");
                                    sdkCallback.onAuditResult(1, riskLevel, message, getRequestId(extraEntry));
                                } catch (JSONException e) {
                                    HeLog.d(TAG + " Game call Android --- getAuditInfo，exception local requestId : " + requestIdFinal);
                                    sdkCallback.onAuditResult(0, "", "", requestIdFinal);
                                }

                            } else {
                                HeLog.d(TAG + " Game call Android --- getAuditInfo，requestError local requestId : " + requestIdFinal);
                                HeSDKAnalyticHelper.getInstance().dcServer(DcStep.CUBE_AUDIT.getAfter(), message, requestTime);
                                sdkCallback.onAuditResult(0, "", "", requestIdFinal);
                            }
                        }

                        // auxInfo > passThrough > apiRequestId
                        private String getRequestId(JSONObject extraEntry) throws JSONException {
                            // passThrough is read with optString and parsed again, so it works
                            // whether the server returns it as an object or as a JSON string. Any
                            // missing level falls back to the local id.
                            if (extraEntry != null && extraEntry.has("passThrough")) {
                                String passThrough = extraEntry.optString("passThrough");
                                if (!TextUtils.isEmpty(passThrough)) {
                                    JSONObject passThroughEntry = new JSONObject(passThrough);
                                    if (passThroughEntry.has("apiRequestId")) {
                                        String serverRequestId = passThroughEntry.optString("apiRequestId", requestIdFinal);
                                        HeLog.d(TAG + " Game call Android --- getAuditInfo，server requestId : " + serverRequestId);
                                        return serverRequestId;
                                    }
                                }
                            }
                            return requestIdFinal;
                        }
                    });


        } catch (Exception we) {
            HeLog.e(TAG, "敏感词参数异常", we);
            sdkCallback.onAuditResult(0, "", "", requestIdFinal);
        }
    }


    public static void realName(final String name, final String idNum) {
        // Runs the check on the UI thread only when an Activity is stored. The result reaches the
        // game through onRealNameVerification with the helper's code.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HeSDKCubeHelper.getInstance().realName(activity, name, idNum, new HeSdkVerifiedCallBack() {
                        @Override
                        public void onResult(boolean isVerified, int isAdult, int age, String message, int code) {
                            HeLog.d(TAG + "实名认证结果：" + isVerified + "，是否成年：" + isAdult + "，年龄：" + age);
                            sdkCallback.onRealNameVerification(isVerified, isAdult, age, code);
                        }
                    });
                }
            });
        }
    }

    public static void setGameHotfixVersion(String version) {
        // The hotfix version is written to both the meta info and the base info, in that order.
        GspMetaInfo.getInstance().setGameHotfixVersion(version);
        HeSDKBaseInfo.getInstance().setGameHotfixVersion(activity, version);
    }

    public static void screenRecording(final String channelName, final String type) {
        // A missing Activity and an empty channel both answer code 0 at once, with the recording
        // type echoed as the third argument. On the helper path, the third argument is instead the
        // JSON of the recording result.
        HeLog.d(TAG + "Game call Android --- screenRecording ..." + channelName + ", " + type);

        if (activity == null) {
            sdkCallback.onScreenRecordingResult(0, "当前环境存在问题，请稍后再试", type);
            return;
        }

        if (TextUtils.isEmpty(channelName)) {
            sdkCallback.onScreenRecordingResult(0, "当前渠道不支持录屏", type);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeSDKScreenRecordHelper.getInstance().screenRecording(activity, channelName, type, new ChannelSDKScreenRecordCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String message, RecordVideoResult result) {
                        HeLog.d(TAG + "Game call Android --- screenRecording onResult ..." + resultCode + ", " + message);

                        // The game codes follow the share convention: Cancel is 2, Success is 1,
                        // and any other result is 0.
                        switch (resultCode) {
                            case Cancel:
                                sdkCallback.onScreenRecordingResult(2, message, JsonUtils.toJson(result));
                                break;
                            case Success:
                                sdkCallback.onScreenRecordingResult(1, message, JsonUtils.toJson(result));
                                break;
                            default:
                                sdkCallback.onScreenRecordingResult(0, message, JsonUtils.toJson(result));
                                break;
                        }
                    }
                });
            }
        });
    }

    public void fetchMobileCode(String areaCode, String phoneNum) {

        HeLog.d(TAG + "Game call Android --- bindSendSms ...");
        // Sends a bind SMS through the bind helper, unlike fetchSms, which uses the account helper
        // and records analytics.
        HeSDKAccountBindHelper.getInstance().bindSendSms(activity, areaCode, phoneNum);

    }

    public boolean hasChannelVerified() {
        // True for any channel name other than "he", including a null name.
        String channelName = HeSDKBuilder.getInstance().getChannelName();
        return !"he".equals(channelName);
    }

    public void openAssignLeaderboards(String leaderBoardId) {
        // Leaderboard and achievement methods pass straight through to the game account helper
        // with the stored Activity.
        HeSDKGameAccountHelper.getInstance().openAssignLeaderboards(activity, leaderBoardId);
    }

    public void openLeaderboards() {
        HeSDKGameAccountHelper.getInstance().openLeaderboards(activity);
    }

    public void updateLbScore(String leaderBoardId, long score) {
        HeSDKGameAccountHelper.getInstance().updateScore(activity, leaderBoardId, score);
    }

    public void achievementsUnlock(String achievementID, int isShowToast) {
        HeSDKGameAccountHelper.getInstance().achievementsUnlock(activity, achievementID, isShowToast);
    }

    public void openAchievements() {
        HeSDKGameAccountHelper.getInstance().achievementsOpen(activity);
    }

    public void createOneShot(int amplitude) {
        // Amplitude-only one-shot vibration. The two-argument overload also passes a duration in
        // milliseconds.
        HeLog.d(TAG + "Game call Android --- createOneShot ..." + "amplitude:" + amplitude);
        HeVibrateUtils.createOneShot(activity, amplitude);
    }

    public void createOneShot(int amplitude, int milliseconds) {
        HeLog.d(TAG + "Game call Android --- createOneShot ..." + "amplitude:" + amplitude + "  milliseconds:" + milliseconds);
        HeVibrateUtils.createOneShot(activity, amplitude, milliseconds);
    }

    public void createWaveform(long[] timings, int repeat) {
        // Passes the timing pattern and repeat index unchanged to the vibrate helper.
        HeLog.d(TAG + "Game call Android --- createWaveform ..." + " repeat:" + repeat);
        HeVibrateUtils.createWaveform(activity, timings, repeat);
    }

    public void vibrateCancel() {
        HeLog.d(TAG + "Game call Android --- vibrateCancel ...");
        HeVibrateUtils.cancel(activity);
    }

    public void gotoNotificationSet() {
        HeLog.d(TAG + "Game call Android --- gotoNotificationSet ...");
        // Opens the notification settings through the push helper.
        HeSDKPushHelper.getInstance().gotoNotificationSet(activity);
    }

    public String getCPUInfo() {
        HeLog.d(TAG + "Game call Android --- getCPUInfo ...");
        // Returns the CPU name from the meta info singleton; it does not need an Activity.
        return GspMetaInfo.getInstance().getCpuName();
    }

    public boolean isNotificationEnabled() {
        HeLog.d(TAG + "Game call Android --- isNotificationEnabled ...");
        return HeSDKPushHelper.getInstance().isNotificationEnabled(activity);
    }

    public void setEmailRegistSwitch(boolean isOpen) {
        HeLog.d(TAG + "Game call Android --- setEmailRegistSwitch ..." + isOpen);
        // Stores the email registration switch in the builder for later flows to read.
        HeSDKBuilder.getInstance().setRegistSwitch(isOpen);
    }

    /**
     * 测试c++native层面crash崩溃信息抓取
     */
    public void testNativeCrash() {
        HeLog.d(TAG + "Game call Android --- testCCrash ...");
        // Calls the xCrash native crash test, which ends the process with a native crash.
        XCrash.testNativeCrash(false);
    }

    /*********************************************以下为内部方法****************************************************/

    public String toJsonForGame(PaymentInfo paymentInfo) {
        // Returns "" for a null payment or any error. The output holds developerPayload plus every
        // top-level key of the extras JSON, each read with getString, so {"qty":2} becomes
        // "qty":"2". An extras key named developerPayload overwrites it.
        try {
            if(paymentInfo != null) {
                JSONObject object = new JSONObject();
                object.put("developerPayload", paymentInfo.getDeveloperPayload());
                String extraData = paymentInfo.getExtras();
                if(!TextUtils.isEmpty(extraData)) {
                    JSONObject extraJson = new JSONObject(extraData);
                    Iterator<String> iterator = extraJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        object.put(key, extraJson.getString(key));
                    }
                }
                return object.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String toJsonForGame(UserInfo userInfo, boolean isBindAccount) {
        // Returns "" when there is no user or no heiToken. The channel name is the stored bind
        // channel when isBindAccount is set, and the user's from otherwise. expireTime comes from
        // the current stored user, not from the userInfo passed in.
        if(userInfo == null || TextUtils.isEmpty(userInfo.getHeiToken())) {
            return "";
        }

        try {
            JSONObject object = new JSONObject();

            object.put("channelUserName", userInfo.getChannelUserName());
            object.put("channelToken", userInfo.getChannelToken());
            object.put("headimgurl", userInfo.getHeadimgurl());
            object.put("heiToken", userInfo.getHeiToken());
            String channelName = isBindAccount ? HeSDKBuilder.getInstance().getBindChannelName() : userInfo.getFrom();
            object.put("channelName", channelName);
            object.put("expireTime", HeSDKUserInfoManager.getInstance().getUser().getExpireTime());
            object.put("sdkUid", userInfo.getSdkUid());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String toJsonForGame(final AntiAddictInfo antiAddictInfo) {
        // Null gives "". Field names differ from the getters in two places: the restore time is
        // written as restoreRemainGameTime and the extend info as cubeLimitExtendsInfo.
        if(antiAddictInfo == null) return "";

        try {
            JSONObject object = new JSONObject();
            object.put("type", antiAddictInfo.getType());
            object.put("title", antiAddictInfo.getTitle());
            object.put("message", antiAddictInfo.getMessage());
            object.put("url", antiAddictInfo.getUrl());
            object.put("remainGameTime", antiAddictInfo.getRemainGameTime());
            object.put("restoreRemainGameTime", antiAddictInfo.getGameTimeRestoreTime());
            object.put("remainPaymentAmount", antiAddictInfo.getRemainPaymentAmount());
            object.put("cubeLimitExtendsInfo", antiAddictInfo.getExtendInfo());

            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String toJsonForGame(List<PaymentInfo> products) {
        // Builds one object per product. expiresTime is turned into a string. Extras keys are
        // merged with opt, so their JSON types are kept, unlike the single-payment overload. Bad
        // extras are skipped for that product only. A null list throws inside the try and yields
        // "".
        try {
            JSONArray productArray = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                PaymentInfo p = products.get(i);
                JSONObject productObj = new JSONObject();
                productObj.put("goodsId", p.getGoodsId());
                productObj.put("sku", p.getSku());
                productObj.put("skuType", p.getSkuType());
                productObj.put("expiresTime", "" + p.getExpiresTime());
                productObj.put("purchaseTime", p.getPurchaseTime());
                productObj.put("orderId", p.getOrderId());
                productObj.put("currency", p.getCurrency());
                productObj.put("price", p.getPrice());
                productObj.put("showPrice", p.getShowPrice());
                productObj.put("autoRenew", p.isAutoRenewing());
                productObj.put("purchaseUid", p.getPurchaseUid());

                if (!TextUtils.isEmpty(p.getExtras())) {
                    try {
                        JSONObject extras = new JSONObject(p.getExtras());
                        Iterator<String> extraKey = extras.keys();
                        while (extraKey.hasNext()) {
                            String key = extraKey.next();
                            productObj.put(key, extras.opt(key));
                        }
                    } catch (Exception ignored) {
                        //ignore parse json error
                    }
                }

                productArray.put(productObj);
            }
            return productArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static boolean isHapticFeedbackEnabled() {
        // Reports false without an Activity. Otherwise it returns the utils helper's answer.
        HeLog.d(TAG + "Game call Android --- isHapticFeedbackEnabled ");
        if (activity != null) {
            return HeSDKUtilsHelper.getInstance().isHapticFeedbackEnabled(activity);
        }
        return false;
    }

    public static void openStorageSetting() {
        // Opens the system internal storage settings, and only when an Activity is stored.
        HeLog.d(TAG + "Game call Android --- openStorageSetting ");
        if (activity != null) {
            HeSDKUtilsHelper.getInstance().openSystemSettings(activity, Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        }
    }

}
