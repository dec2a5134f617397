/*
 * Connects a Unity game to the SDK in both directions. The constructor creates one SdkClient and
 * gives it a callback. Each callback method builds a JSON object whose "EventName" key names the
 * event, adds that event's fields, and passes the JSON string to UnityPlayer.UnitySendMessage
 * using the GameObject and method named by the two constants. The static methods carry calls from
 * the game to SdkClient. Most use its static methods, but some go through the instance stored in
 * the static client field, so those fail with NullPointerException until the constructor has run
 * once.
 */
package com.misarel.hei.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONObject;

public class SdkUnityClient {

	/**
	 * Every outgoing message goes to a GameObject with this name, so the Unity scene must contain
	 * one named exactly this or the message is not delivered.
	 */
	private static final String object = "HeGameSDK";
	/**
	 * The method on that GameObject which receives every event as a single JSON string; the game
	 * tells events apart by the "EventName" value, not by the method name.
	 */
	private static final String callbackName = "ForwardEvent";

	private static final String TAG = "[SdkUnityClient] ";
	/**
	 * Static and reassigned by each constructor call, so all the static methods that use it, and
	 * onVerifyCode, act on the most recently created instance; it stays null until the first
	 * construction.
	 */
	private static SdkClient client;
	public SdkUnityClient(Activity activity) {
		// The callback methods share one pattern: the puts run in order inside a try, and if any
		// put or expression throws, the error is logged and the message is still sent with only
		// the keys put before the failure. With org.json, putting a null value removes the key, so
		// a null message or id is simply absent from the JSON.
		client = new SdkClient(activity, new SdkCallback() {
			@Override
			public void onAuthResult(int state, String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnAuthResult");
					// The key is "States" (plural) throughout, and the game must read that name;
					// onHeadsetResult is the one exception and uses "LinkStates".
					json.put("States", state);
					json.put("Message", message);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onPayResult(int state, int errorCode, String orderId, String message, String paymentExtend) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnPayResult");
					json.put("States", state);
					json.put("ErrorCode", errorCode);
					json.put("OrderId", orderId);
					json.put("Message", message);
					json.put("PaymentExtend", paymentExtend);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onLogin(int state, String message, String channelUid, String authInfo) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnLogin");
					json.put("States", state);
					// Login-style events report the message under "ErrMsg", while auth, pay, share
					// and web events use "Message", so the game must read a different key
					// depending on EventName.
					json.put("ErrMsg", message);
					json.put("ChannelUid", channelUid);
					json.put("UserInfo", authInfo);
					// Any exception from this chain, such as a missing temp user, is caught below,
					// so the event is still sent but without ChannelName.
					json.put("ChannelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onSwitchAccount(int state, String message, String channelUid, String authInfo) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnSwitchAccount");
					json.put("States", state);
					json.put("ErrMsg", message);
					json.put("ChannelUid", channelUid);
					json.put("UserInfo", authInfo);
					json.put("ChannelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}
			
			@Override
			public void onBindAccount(int state, String message, String channelUid, String authInfo) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnBindAccount");
					json.put("States", state);
					json.put("ErrMsg", message);
					json.put("ChannelUid", channelUid);
					json.put("UserInfo", authInfo);
					// Bind events take the channel name from HeSDKBuilder's bind channel, while
					// login and switch events read it from the temp user in HeSDKUserInfoManager.
					json.put("ChannelName", HeSDKBuilder.getInstance().getBindChannelName());
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void OnFetchMobileCode(int state, String message, int coolDown, int length) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnFetchMobileCode");
					json.put("States", state);
					json.put("ErrMsg", message);
					json.put("CoolDownSeconds", coolDown);
					json.put("CodeLength", length);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onLimitNotify(String info) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnLimitNotify");
					json.put("NotifyInfo", info);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onLogout(int state) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnLogout");
					json.put("States", state);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onExit(int state, boolean isExit) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnExitGame");
					json.put("States", state);
					// The flag is sent as the string "true" or "false", not as a JSON boolean, so
					// the game must compare strings.
					json.put("isShow", isExit ? "true" : "false");
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onRequestPermissionResult(int state, String permissions) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnRequestPermissionResult");
					json.put("States", state);
					json.put("Granted", permissions);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onShareResult(int state, String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnShareResult");
					json.put("States", state);
					json.put("Message", message);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onNotificationResult(String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnNotificationResult");
					json.put("Message", message);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onDownloadResult(int state, int soFarBytes, int totalBytes) {
				JSONObject json = new JSONObject();
				try {
					// The event name here differs from the method name: progress reports use
					// "OnUpdateResult", while onDownloadFinish below uses "OnDownLoadResult", and
					// the game tells the two apart by these strings.
					json.put("EventName", "OnUpdateResult");
					json.put("States", state);
					json.put("SoFarBytes", soFarBytes);
					json.put("TotalBytes", totalBytes);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onDownloadFinish(int errorCode) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnDownLoadResult");
					// The finishing error code is sent under "States", the same key the progress
					// event uses for its state.
					json.put("States", errorCode);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onIpInfoResult(int state, String response) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnIpInfoResult");
					json.put("States", state);
					json.put("IpInfo", response);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onNfcInfoResult(int state, String reesponse) {
				JSONObject json = new JSONObject();
				try {
					// Replaces the empty object with the parsed response, so the response's own
					// fields end up at the top level beside EventName and States. For example, a
					// response of {"id":"x"} with state 0 gives
					// {"id":"x","EventName":"OnNfcInfoResult","States":0}. If the response is null
					// or not valid JSON, the constructor throws, json stays the empty object, and
					// "{}" is sent with no EventName.
					json = new JSONObject(reesponse);
					json.put("EventName", "OnNfcInfoResult");
					json.put("States", state);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onGpsInfoResult(int state, String reesponse) {
				JSONObject json = new JSONObject();
				try {
					// Same merge as the NFC handler: the parsed GPS response fields sit at the top
					// level, and a parse failure sends an empty object with no EventName.
					json = new JSONObject(reesponse);
					json.put("EventName", "OnGpsInfoResult");
					json.put("States", state);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onOpenWebResult(int state, String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnOpenWebResult");
					json.put("States", state);
					json.put("Message", message);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onNetWorkResult(int state, String type) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnNetWorkResult");
					json.put("States", state);
					json.put("Type", type);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onDialogClickResult(int dialogType, int clickType) {
				JSONObject json = new JSONObject();
				try {
					// Chooses the event name from the dialog type: 1 gives "OnAntiPopUpResult" and
					// 0 gives "OnAuthPopUpResult". Any other value puts no EventName, and the
					// message carries only States holding the click type.
					if (dialogType == 1) {
						json.put("EventName", "OnAntiPopUpResult");
					} else if (dialogType == 0) {
						json.put("EventName", "OnAuthPopUpResult");
					}
					json.put("States", clickType);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onHeadsetResult(int state, String model) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnHeadphonesLinkResult");
					json.put("LinkStates", state);
					json.put("Type", model);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onABTestResult(int state, String response, String requestId) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnABTestResult");
					json.put("States", state);
					json.put("Message", response);
					// Single and batch A/B results use the lowercase key "requestId", while the
					// audit result uses "apiRequestId".
					json.put("requestId", requestId);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onAuditResult(int state, String riskLevel, String message, String requestId) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnAuditResult");
					json.put("States", state);
					json.put("Message", message);
					json.put("RiskLevel", riskLevel);
					json.put("apiRequestId", requestId);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onRealNameVerification(boolean indulge, int childPrevention, int age, int code) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnRealNameVerification");
					// The keys are kept as written: "Varified" carries indulge as a "true"/"false"
					// string and "Adult" carries childPrevention. onVerifiedResult and
					// onQueryRealName send the same fields under other event names, and
					// onQueryRealName also adds "PopupInfo".
					json.put("Varified", indulge ? "true" : "false");
					json.put("Adult", childPrevention);
					json.put("Age", age);
					json.put("Code", code);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onVerifiedResult(boolean indulge, int childPrevention, int age, int code) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnGetVarifiedInfo");
					json.put("Varified", indulge ? "true" : "false");
					json.put("Adult", childPrevention);
					json.put("Age", age);
					json.put("Code", code);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onQueryMissOrder(int state, String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnQueryMissOrder");
					json.put("States", state);
					// The product list is passed on as the raw string under "ProductInfos", not
					// parsed into JSON, so the game has to decode it; the purchase-history and
					// all-products handlers do the same.
					json.put("ProductInfos", message);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onQueryPurchaseHistory(int state, String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnQueryPurchaseHistory");
					json.put("States", state);
					json.put("ProductInfos", message);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onQueryAllProducts(int state, String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnQueryAllProducts");
					json.put("States", state);
					json.put("ProductInfos", message);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onQueryRealName(boolean indulge, int childPrevention, int age, String message, int code) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnQueryRealName");
					json.put("Varified", indulge ? "true" : "false");
					json.put("Adult", childPrevention);
					json.put("Age", age);
					json.put("PopupInfo", message);
					json.put("Code", code);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onSwitchSDKAccount(int state, String message, String channelUid, String authInfo) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnSwitchSDKAccount");
					json.put("States", state);
					json.put("ErrMsg", message);
					json.put("ChannelUid", channelUid);
					json.put("UserInfo", authInfo);
					// Uses HeSDKBuilder's switch channel name, which is separate from the bind
					// channel name and from the temp user's source used by onSwitchAccount.
					json.put("ChannelName", HeSDKBuilder.getInstance().getSwitchChannelName());
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onGetVerifyCode(HeLoginChannel heLoginChannel, String source, int state, String message, int coolDown, int length) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnGetVerifyCodeResult");
					json.put("States", state);
					json.put("ErrMsg", message);
					json.put("LoginSource", source);
					// A null heLoginChannel throws here, and because the puts run in order,
					// CoolDownSeconds and CodeLength are then lost as well.
					json.put("ChannelName", heLoginChannel.name());
					json.put("CoolDownSeconds", coolDown);
					json.put("CodeLength", length);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onVerifyCode(HeLoginChannel heLoginChannel, String source, int state, UserInfo authInfo, String message) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnVerifyCodeResult");
					json.put("States", state);
					json.put("ErrMsg", message);
					json.put("LoginSource", source);
					// A null authInfo throws here, which leaves out ChannelUid, ChannelName and
					// UserInfo while keeping States, ErrMsg and LoginSource.
					json.put("ChannelUid", authInfo.getChannelUid());
					json.put("ChannelName", authInfo.getFrom());
					// Goes through the static client field, not the instance this callback belongs
					// to, so with several instances it uses the newest one. Unlike the other login
					// events, where UserInfo holds the authInfo string passed in, here it holds
					// whatever toJsonForGame returns for the UserInfo object.
					json.put("UserInfo", client.toJsonForGame(authInfo, false));
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void onScreenRecordingResult(int state, String message, String extra) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnScreenRecordingResult");
					json.put("States", state);
					json.put("Message", message);
					json.put("RecordVideoResult", extra);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}

			@Override
			public void OnABBatchTestResult(int state, String response, String requestId) {
				JSONObject json = new JSONObject();
				try {
					json.put("EventName", "OnABBatchTestResult");
					json.put("States", state);
					json.put("Message", response);
					json.put("requestId", requestId);
				} catch (Exception e) {
					HeLog.e(TAG, e.getMessage(), e);
				}
				UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
			}
		});
	}

	/**
	 * The static methods below return at once without waiting for a result; the outcome of a
	 * request like this reaches the game later as one of the JSON events above.
	 */
	public static void initDc(String info) {
		SdkClient.initDc(info);
	}

	public static void login(String info) {
		SdkClient.login(info);
	}

	public static String getCountryCodeList() {
		return SdkClient.getCountryCodeList();
	}

	/**
	 * The Unity-facing name differs from the SDK one: this calls fetchSms, and bindSmsByCid calls
	 * verifySms.
	 */
	public static void fetchSmsByCid(String info) {
		SdkClient.fetchSms(info);
	}

	public static void bindSmsByCid(String info, String code) {
		SdkClient.verifySms(info, code);
	}

	public static void fetchMobileCode(String areaCode, String phoneNum) {
		// Goes through the stored instance, so calling this before any SdkUnityClient is
		// constructed throws NullPointerException; the same holds for every method that uses
		// client.
		client.fetchMobileCode(areaCode, phoneNum);
	}

	public static void bindMobile(String areaCode, String phoneNum, String verifyCode) {
		SdkClient.bindMobile(areaCode, phoneNum, verifyCode);
	}

	public static void bindAccount(String info) {
		SdkClient.bindAccount(info);
	}

	public static void bindEmailAccount(String info) {
		SdkClient.bindEmailAccount(info);
	}

	public static void switchAccount(String info) {
		SdkClient.switchAccount(info);
	}

	public static void switchSDKAccount(String info) {
		SdkClient.switchSdkAccount(info);
	}

	public static void logout() {
		SdkClient.logout();
	}

	public static void logout(String info) {
		SdkClient.logout(info);
	}

	public static void submitRoleData(String info) {
		SdkClient.submitRoleData(info);
	}

	public static void reportAntiAddictExecute(String info) {
		SdkClient.reportAntiAddictExecute(info);
	}

	public static void setPushTopics(String[] topics) {
		SdkClient.setPushTopics(topics);
	}

	public static void openStoreReview() {
		SdkClient.openStoreReview();
	}

	public static void callPay(String info) {
		SdkClient.callPay(info);
	}

	public static void queryPurchaseHistory() {
		SdkClient.queryPurchaseHistory();
	}

	public static void requestAllProductInfo() {
		SdkClient.requestAllProductInfo();
	}

	/**
	 * Returns a value directly rather than through an event, as do the other non-void bridges
	 * here.
	 */
	public static boolean needRequestAllProductInfo() {
		return SdkClient.needRequestAllProductInfo();
	}

	public static void setConsent(boolean analysis) {
		SdkClient.setConsent(analysis);
	}

	public static void setConsent(boolean analysis, boolean track) {
		SdkClient.setConsent(analysis, track);
	}

	public static void dc(String acType, String extract) {
		SdkClient.dc(acType, extract);
	}

	public static void share(String info) {
		SdkClient.share(info);
	}

	public static void showCommunity(String info) {
		SdkClient.showCommunity(info);
	}

	public static void requestPermissions(String[] permissions) {
		SdkClient.requestPermissions(permissions);
	}

	public static void openAppPermissionSetting() {
		SdkClient.openAppPermissionSetting();
	}

	public static void openWifiSetting() {
		SdkClient.openWifiSetting();
	}

	public static boolean hasPermissions(String[] permissions) {
		return SdkClient.hasPermissions(permissions);
	}

	public static void exit() {
		SdkClient.exit();
	}

	public static void gameUpdate(boolean isMarket, String dwUrl, boolean openDownloadDialog) {
		SdkClient.gameUpdate(isMarket, dwUrl, openDownloadDialog);
	}

	public static void getIpInfo() {
		SdkClient.getIpInfo();
	}

	public static String getCPUInfo() {
		return client.getCPUInfo();
	}

	public static void getVerifiedInfo() {
		// getVerifiedInfo and queryRealName call the same SdkClient method and differ only in the
		// flag they pass, true here and false there.
		SdkClient.getVerifiedInfo(true);
	}

	public static void queryRealName() {
		SdkClient.getVerifiedInfo(false);
	}

	public static void startingRealNameVerification(String name, String idNum) {
		SdkClient.realName(name, idNum);
	}

	public static String getDcPlatform() {
		return SdkClient.getDcPlatform();
	}

	public static boolean hasChannelVerified() {
		return client.hasChannelVerified();
	}

	public static String getDeviceUdid() {
		return SdkClient.getDeviceUdid();
	}

	public static boolean hasPrivacyDialog() {
		return SdkClient.hasPrivacyDialog();
	}

	public static void gdprSetting() {
		SdkClient.gdprSetting();
	}

	public static void killProcess() {
		SdkClient.killProcess();
	}

	public static void saveCrashInfo(String crash, String stack, String version) {
		SdkClient.saveCrashInfo(crash, stack, version);
	}

	public static void saveLogInfo(String tag, String info, String level) {
		// This overload lowercases with Locale.US and always sends type "ERROR".
		// The four-argument overload below uses Locale.US. A null level throws
		// NullPointerException in either overload.
		SdkClient.saveLogInfo(tag, info, level.toLowerCase(Locale.US), "ERROR");
	}

	public static void saveLogInfo(String tag, String info, String level, String type) {
		//expected level lower case
		SdkClient.saveLogInfo(tag, info, level.toLowerCase(Locale.US),type.toUpperCase(Locale.US));
	}

	public static void setDefaultLanguage(String lang) {
		SdkClient.setDefaultLanguage(lang);
	}

	public static void setClipboard(String info) {
		SdkClient.setClipboard(info);
	}

	public static String getDcCommonInfo() {
		return SdkClient.getDcCommonInfo();
	}

	public static int getDcSeqId() {
		return SdkClient.getDcSeqId();
	}

	public static void showWebPage(String url, String orientation, int left, int right, int top, int bottom, String closePath, String backPath) {
		// The four ints are passed straight through as left, right, top and bottom; the shown code
		// does not check their range or units.
		SdkClient.showWebPage(url, orientation, left, right, top, bottom, closePath, backPath);
	}
	
	public static void showWebPage(String url, String orientation) {
		// The short form passes zero for all four insets and empty strings for both paths.
		SdkClient.showWebPage(url, orientation, 0, 0, 0, 0, "", "");
	}
	
	public static void showWebPage(String info) {
		SdkClient.showWebPage(info);
	}

	public static String getCachePath() {
		return SdkClient.getCachePath();
	}

	public static void openAssignLeaderboards(String info) {
		client.openAssignLeaderboards(info);
	}
	
	public static void openLeaderboards() {
		client.openLeaderboards();
	}
	
	public static void updateLbScore(String leaderBoardId, long score) {
		client.updateLbScore(leaderBoardId, score);
	}
	
	public static void achievementsUnlock(String info, int code) {
		// The info string and code go to the stored instance without any checks here.
		client.achievementsUnlock(info, code);
	}
	
	public static void openAchievements() {
		client.openAchievements();
	}

	public static void trackEventAnalytics(String info, String data) {
		SdkClient.trackEventAnalytics(info, data);
	}

	public static void pauseDownload() {
		SdkClient.pauseDownload();
	}

	public static boolean installApk(boolean isCheckMd5, String checkMd5) {
		// Returns the result of SdkClient.installApk directly; the MD5 string is passed unchanged.
		return SdkClient.installApk(isCheckMd5, checkMd5);
	}

	public static void cleanDownLoad() {
		SdkClient.cleanDownLoad();
	}

	public static boolean isDownLoad(String info) {
		return SdkClient.isDownLoad(info);
	}

	public static void isDownLoadAsync(String info) {
		SdkClient.isDownLoadAsync(info);
	}

	public static void getNfcInfo(String title, String msg) {
		SdkClient.processNfcInfo(title, msg);
	}

	public static int getHeadSetStatus() {
		return SdkClient.getHeadSetStatus();
	}

	public static void getGpsInfo() {
		SdkClient.processGpsInfo();
	}

	public static void setEmailRegistSwitch(boolean enabled) {
		client.setEmailRegistSwitch(enabled);
	}

	public static String getNetworkType() {
		return SdkClient.getNetworkType();
	}

	public static void showAuthDialog(String info) {
		SdkClient.showAuthDialog(info);
	}

	public static void getABTestInfo(String info) {
		SdkClient.getABTestInfo(info);
	}

	public static void getABBatchTestInfo(String info) {
		SdkClient.getAbBatchTestInfo(info);
	}
	
	public static void lockABTest(String info) {
		SdkClient.lockABTest(info);
	}

	public static void getAuditInfo(String requestId, String auditType, String riskCode) {
		SdkClient.getAuditInfo(requestId, auditType, riskCode);
	}

	public static void createOneShot(int amplitude) {
		client.createOneShot(amplitude);
	}
	
	public static void createOneShot(int amplitude, int milliseconds) {
		client.createOneShot(amplitude, milliseconds);
	}

	public static void createWaveform(String info, int code) {
		// A null or empty info string does nothing and sends no event.
		if (!TextUtils.isEmpty(info)) {
			// The string is split on commas, so "0,200,100" becomes [0, 200, 100]. Trailing empty
			// segments are dropped, so "100,200," gives [100, 200], but an empty middle segment
			// such as "100,,200", or one with a space such as " 200", makes Long.valueOf throw
			// NumberFormatException. That exception is not caught here, so createWaveform is never
			// reached.
			String[] seg = info.split(",");
			long[] data = new long[seg.length];
			for (int i = 0; i < seg.length; i++) {
				data[i] = Long.valueOf(seg[i]);
			}
			client.createWaveform(data, code);
		}
	}

	public static void vibrateCancel() {
		client.vibrateCancel();
	}

	public static boolean isNotificationEnabled() {
		return client.isNotificationEnabled();
	}

	public static void gotoNotificationSet() {
		client.gotoNotificationSet();
	}

	public static void updateGestureExclusion() {
		// Unlike the other bridges, the gesture-exclusion pair goes to UnityPlayerUtils and does
		// not touch client, so it works before construction.
		UnityPlayerUtils.updateGestureExclusion();
	}

	public static void removeGestureExclusion() {
		UnityPlayerUtils.removeGestureExclusion();
	}

	public static void forceNativeCrash() {
		// The Unity-facing name forceNativeCrash maps to testNativeCrash on the stored instance.
		client.testNativeCrash();
	}

	public static void setGameHotfixVersion(String version) {
		// The version string is passed on unchanged; the shown code does not check its format.
		SdkClient.setGameHotfixVersion(version);
	}

	public static void getCodeByChannelUid(String loginSource, String acType, String channelUid) {
		// The channel-uid code flow pairs this call with verifyCodeByChannelUid. The user-based
		// flow uses getCodeByUser and verifyCodeByUser, whose results arrive as
		// OnGetVerifyCodeResult and OnVerifyCodeResult.
		SdkClient.getCodeByChannelUid(loginSource, acType, channelUid);
	}

	public static void verifyCodeByChannelUid(String loginSource, String acType, String channelUid, String code) {
		SdkClient.verifyCodeByChannelUid(loginSource, acType, channelUid, code);
	}

	public static void getCodeByUser(String loginSource, String acType, String area, String number) {
		SdkClient.getCodeByUser(loginSource, acType, area, number);
	}

	public static void verifyCodeByUser(String loginSource, String acType, String countryCode, String number, String code) {
		SdkClient.verifyCodeByUser(loginSource, acType, countryCode, number, code);
	}

	public static void screenRecording(String channelName, String type) {
		// Results arrive later as the OnScreenRecordingResult event, with the recording outcome
		// under "RecordVideoResult".
		SdkClient.screenRecording(channelName, type);
	}

	public static boolean isHapticFeedbackEnabled() {
		return SdkClient.isHapticFeedbackEnabled();
	}

    public static void openStorageSetting() {
		SdkClient.openStorageSetting();
    }

	/**
	 * Sends a JSON message built outside the callback to the same GameObject and method.
	 */
	public static void sendMessage(String json) {
		// The string is passed through without parsing or checking, so a caller that leaves out
		// "EventName" sends a message the game's dispatcher cannot route.
		UnityPlayer.UnitySendMessage(object, callbackName, json);
	}
}
