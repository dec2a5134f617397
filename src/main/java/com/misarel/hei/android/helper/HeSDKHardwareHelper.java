/*
 * Gives the game access to device features and relays their results through one static
 * HeSDKResultListener, each message tagged with a channel: nfc, gps, web, network or bluetooth.
 * NFC and web pages open as activities named by class string, GPS is reached by reflection so it
 * works only when that class is packaged, and network changes come from a NetworkReceiver
 * registered once until cancelNetCharge. Results arriving while no listener is set are logged and
 * dropped, so setUtilsListener should come first.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.content.Intent;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.observer.NetworkReceiver;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * - 本类提供硬件相关功能（如 nfc gps web 网络 耳机），GPS功能通过反射按需启用
 * - 本类接收到下列接口的回调后，通过resultListener通知游戏端
 */
public class HeSDKHardwareHelper {
	private static final String TAG = "[HeSDKUtils] ";
	private static HeSDKHardwareHelper instance;
	/**
	 * Static and shared by every caller; setUtilsListener replaces it, and while it is null each
	 * process method logs instead of delivering.
	 */
	private static HeSDKResultListener resultListener;
	private boolean isInit = false;
	private NetworkReceiver networkReceiver;
	/**
	 * Last bluetooth state delivered; starting at -2 means the first result is forwarded unless it
	 * is itself -2.
	 */
	private static int lastState = -2;

	public static HeSDKHardwareHelper getInstance() {
		if (instance == null) {
			instance = new HeSDKHardwareHelper();
		}

		return instance;
	}

	public void setUtilsListener(HeSDKResultListener listener) {
		HeLog.d(TAG + " setAccountListener, call ...");
		resultListener = listener;
	}

	public void processNfcInfo(Activity activity, String title, String msg) {
		Intent intent = new Intent();
		// The activity is resolved by name at run time; if it is not declared, startActivity
		// throws to the caller.
		intent.setClassName(activity,
				"com.misarel.hei.utils.HeNfcActivity");
		intent.putExtra("he_nfc_title", title);
		intent.putExtra("he_nfc_message", msg);
		activity.startActivity(intent);
	}

	public void processNfcTag(int result, String recvMsg) {
		HeLog.d(TAG + "receive: " + result + "   " + recvMsg);
		if (resultListener != null) {
			resultListener.onMessageReceived(result, "nfc", recvMsg);
		} else {
			HeLog.d(TAG + "callback null");
		}
	}

	public void processGpsInfo(Activity activity) {
		try {
			// Reflection keeps GPS optional: a missing class or method, or an exception inside
			// getLocationInfo wrapped by invoke, all land in the catch below.
			Class<?> cls = Class.forName("com.misarel.hei.utils.HeGpsUtils");
			Method m = cls.getDeclaredMethod("getLocationInfo", new Class[] { Activity.class });
			m.setAccessible(true);
			// getLocationInfo is static, so invoke is given a null receiver.
			m.invoke(null, activity);
		} catch (Exception e) {
			HeLog.e(TAG, "当前未引入GPS功能", e);
			JSONObject result = new JSONObject();
			try {
				result.put("GpsInfo", "");
				result.put("Message", "当前未引入GPS功能");
				if (resultListener != null) {
					// Code 0 with an empty GpsInfo tells the game that no location is available.
					resultListener.onMessageReceived(0, "gps", result.toString());
				}
			} catch (Exception e1) {
				HeLog.e(TAG, "上报失败", e1);
			}
		}
	}

	public void processGpsTag(int result, String recvMsg) {
		HeLog.d(TAG + "receive: " + result + "   " + recvMsg);
		if (resultListener != null) {
			resultListener.onMessageReceived(result, "gps", recvMsg);
		} else {
			HeLog.d(TAG + "callback null");
		}
	}

	public void processWebTag(int result, String recvMsg) {
		HeLog.d(TAG + "receive: " + result + "   " + recvMsg);
		if (resultListener != null) {
			resultListener.onMessageReceived(result, "web", recvMsg);
		} else {
			HeLog.d(TAG + "callback null");
		}
	}

	public void showWebActivity(Activity activity, String urlLink, String orientation, String type, int left, int right,
			int top, int bottom, String closePath, String backPath, String closePosition, String backPosition) {
		try {
			Intent intent = new Intent();
			intent.setClassName(activity, "com.misarel.hei.view.WebActivity");
			intent.putExtra("url", urlLink);
			intent.putExtra("orientation", orientation);
			intent.putExtra("closePath", closePath);
			intent.putExtra("backPath", backPath);
			intent.putExtra("left", left);
			intent.putExtra("right", right);
			intent.putExtra("top", top);
			intent.putExtra("bottom", bottom);
			intent.putExtra("type", type);
			intent.putExtra("closePosition", closePosition);
			intent.putExtra("backPosition", backPosition);
			// This variant fixes the close button at 60 by 60 and sends no back button size; the
			// JSON variant takes both from the caller.
			intent.putExtra("closeWidth", 60);
			intent.putExtra("closeHeight", 60);
			activity.startActivity(intent);
		} catch (Exception e) {
			if (resultListener != null) {
				// Code 2 on the web channel reports that the page could not be opened, with an
				// empty message.
				resultListener.onMessageReceived(2, "web", "");
			}
		}
	}

	public void showWebActivity(Activity activity, String extraData, String type) {
		try {
			// Malformed JSON throws JSONException and ends in the code 2 report; absent keys fall
			// back to empty strings and zero through optString and optInt.
			JSONObject json = new JSONObject(extraData);
			String urlLink = json.optString("url");
			String orientation = json.optString("orientation");
			int left = json.optInt("marginLeft");
			int right = json.optInt("marginRight");
			int top = json.optInt("marginTop");
			int bottom = json.optInt("marginBottom");
			String closePath = json.optString("closeImgPath");
			String backPath = json.optString("backImgPath");
			String closePosition = json.optString("closePosition");
			String backPosition = json.optString("backPosition");
			int closeWidth = json.optInt("closeWidth");
			int closeHeight = json.optInt("closeHeight");
			int backWidth = json.optInt("backWidth");
			int backHeight = json.optInt("backHeight");
			Intent intent = new Intent();
			intent.setClassName(activity, "com.misarel.hei.view.WebActivity");
			intent.putExtra("url", urlLink);
			intent.putExtra("orientation", orientation);
			intent.putExtra("closePath", closePath);
			intent.putExtra("backPath", backPath);
			intent.putExtra("left", left);
			intent.putExtra("right", right);
			intent.putExtra("top", top);
			intent.putExtra("bottom", bottom);
			intent.putExtra("type", type);
			intent.putExtra("closePosition", closePosition);
			intent.putExtra("closeWidth", closeWidth);
			intent.putExtra("closeHeight", closeHeight);
			intent.putExtra("backPosition", backPosition);
			intent.putExtra("backWidth", backWidth);
			intent.putExtra("backHeight", backHeight);
			activity.startActivity(intent);
		} catch (Exception e) {
			HeLog.e(TAG, "load webpage failed", e);
			if (resultListener != null) {
				resultListener.onMessageReceived(2, "web", "");
			}
		}
	}

	public void registNetChange(final Activity activity) {
		// isInit is reset by cancelNetCharge. Registration happens once until then, and a call
		// after cancelNetCharge registers again.
		if (!isInit) {
			isInit = true;
			networkReceiver = new NetworkReceiver(activity, new NetworkReceiver.NetworkCallback() {

				@Override
				public void onAvailable() {
					String type = NetworkUtils.getNetworkType(activity);
					HeLog.d(TAG + " 当前网络已连接 :" + type);
					// Each reconnection starts a fresh payment config download and records the new
					// network type before telling the game with code 1.
					PaymentConfigManager.getInstance().downloadConfig();
					GspMetaInfo.getInstance().setNetworkType(type);
					if (resultListener != null) {
						resultListener.onMessageReceived(1, "network", type);
					}
				}

				@Override
				public void onLost() {
					HeLog.d(TAG + " 当前网络断开链接");
					// NO marks the offline state in GspMetaInfo; the game gets code 2 on the
					// network channel.
					GspMetaInfo.getInstance().setNetworkType("NO");
					if (resultListener != null) {
						resultListener.onMessageReceived(2, "network", "");
					}
				}
			});
		}
	}

	public void cancelNetCharge(Activity activity) {
		try {
			// Fields are reset only after unRegister returns; if it throws, the exception is
			// swallowed and isInit stays true, so registNetChange will not register again.
			if (networkReceiver != null) {
				networkReceiver.unRegister(activity);
				networkReceiver = null;
				isInit = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取当前手机连接的耳机类型
	 * 
	 * @param activity
	 */
	public int getHeadSetStatus(Activity activity) {
		// Reads the headset type kept by HeSDKBaseInfo.
		return HeSDKBaseInfo.getInstance().getHeadSetType();
	}

	/**
	 * 耳机连接状态变化时回调，状态与上次相同时不回调
	 * 
	 * @param result
	 * @param recvMsg
	 */
	public void processBluetooth(int result, String recvMsg) {
		HeLog.d(TAG + "receive: " + result + "   " + recvMsg);
		// A repeated state is dropped, so the game hears each change once, however often the same
		// value arrives.
		if(result == lastState){
			return;
		}
		lastState = result;
		if (resultListener != null) {
			resultListener.onMessageReceived(result, "bluetooth", recvMsg);
		} else {
			HeLog.d(TAG + "callback null");
		}
	}

}
