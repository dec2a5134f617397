/*
 * Turns SDK moments (launch, login, registration, tutorial end, purchase, ad revenue) into
 * analytics calls by building a map from network name to that network's event name and passing it,
 * with optional tag values, to HeSDKAnalyticHelper.logEvent. Retention works differently:
 * onKeepEvent stores the day of first launch, counts whole days since then, and for a count
 * between one and thirteen reports the matching DcConfigManager entries through onEventUpdate,
 * which keeps a per-event flag.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * - 本类接收各事件 ，根据各事件发生 执行相应的上报逻辑
 * - 留存事件ID为 day_2~day_14
 */

public class HeSDKEventHelper {
	private static final String TAG = "[HeSDKEvent] ";
	/**
	 * Created lazily by getInstance on its first call; every later call returns the same object.
	 */
	private static HeSDKEventHelper instance;

	private HeSDKEventHelper() {

	}

	public static HeSDKEventHelper getInstance() {
		if (instance == null)
			instance = new HeSDKEventHelper();
		return instance;
	}

	/**
	 * 留存事件处理
	 * 
	 * @param activity
	 */
	public void onKeepEvent(Activity activity) {
		// Written only when this read gives 0, so the difference below counts days since the first
		// launch, not since the previous one.
		long lastLaunchTime = HeSharedPreferences.getLong(activity,
				"he_keepevent_time");
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Formatting today's fields and parsing them back drops the time of day, so currentTime is
		// local midnight in seconds and every launch on one calendar day yields the same value.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = formatter
					.parse(String.valueOf(year + "-" + month + "-" + day));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			long currentTime = cal.getTimeInMillis() / 1000;// 结果为秒

			HeLog.d(TAG + "上次启动时间 ：" + lastLaunchTime + " 当前时间： " + year + month
					+ day + "   millis: " + currentTime);
			// The local lastLaunchTime stays 0 on this run, so delta becomes the full day count
			// since the epoch, far above 14, and no retention event fires on first launch.
			if (lastLaunchTime == 0) {// 第一次启动游戏
				HeSharedPreferences.put(activity, "he_keepevent_time",
						currentTime);
			}
			ArrayList<HeDcConfigInfo> listData = DcConfigManager.getConfigList();
			String eventName = "";
			// Rounding absorbs 23 or 25 hour days around clock changes. Example: stored midnight
			// three days back gives 259200 seconds, delta 3, event day_4; the same day gives 0 and
			// a clock moved back gives a negative delta, both outside the range.
			int delta = (int) Math.round((currentTime - lastLaunchTime) / 86400.0);
			if (delta > 0 && delta < 14) {
				eventName = "day_" + (delta + 1);
			}
			if (!TextUtils.isEmpty(eventName)) {
				HeLog.d(TAG + "命中留存事件 ：" + eventName);
				for (int i = 0; i < listData.size(); i++) {
					HeDcConfigInfo info = listData.get(i);
					String eventId = info.getEventId();
					if (eventName.equals(eventId)) {
						HeLog.d(TAG + "HeDcConfigInfo: " + info.toString());
						onEventUpdate(activity, info.getNetworkMap(), eventId);
					}
				}
			} else {
				HeLog.d(TAG + "当前不在上报时机内 ：" + delta);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onEventUpdate(Activity activity,
			Map<String, String> networkMap, String eventId) {
		// The event id doubles as the preferences key of a boolean flag, set only after logEvent
		// returns, so a report that throws is tried again on a later launch.
		boolean hasDone = HeSharedPreferences.getBoolean(activity, eventId);
		if (!hasDone) {// 每个留存事件只上报一次
			HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap,
					null);
			HeSharedPreferences.put(activity, eventId, true);
		} else {
			HeLog.d(TAG + "留存事件已上报，本次不再上报");
		}
	}

	/**
	 * 充值事件处理
	 * 
	 * @param activity
	 * @param price
	 * @param currency
	 */
	public void onPurchaseEventUpdate(Activity activity, String price,
			String currency) {
		HeLog.d(TAG + "onPurchaseEventUpdate ： " + currency + "  " + price);
		Map<String, String> tagMap = new HashMap<String, String>();
		tagMap.put("price", price);
		tagMap.put("currecny", currency);

		// Each key names a network and each value is the event name that network receives.
		Map<String, String> networkMap = new HashMap<String, String>();
		networkMap.put("firebase", "purchase");
		networkMap.put("facebook", "purchase");
		networkMap.put("applog", "purchase");
		HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap, tagMap);
	}

	/**
	 * 注册事件处理
	 * 
	 * @param activity
	 */
	public void onRegisterEventUpdate(Activity activity) {
		HeLog.d(TAG + "onRegisterEventUpdate");
		Map<String, String> networkMap = new HashMap<String, String>();
		// Firebase receives Registration while the other two networks receive register.
		networkMap.put("firebase", "Registration");
		networkMap.put("facebook", "register");
		networkMap.put("applog", "register");

		HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap, null);
	}

	/**
	 * 完成新手引导事件处理
	 * 
	 * @param activity
	 */
	public void onTutorialFinishEventUpdate(Activity activity) {
		HeLog.d(TAG + "onTutorialFinishEventUpdate");
		Map<String, String> networkMap = new HashMap<String, String>();
		networkMap.put("firebase", "tutorialfinish");
		networkMap.put("facebook", "tutorialfinish");
		HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap, null);
	}

	/**
	 * 登陆事件处理
	 * 
	 * @param activity
	 */
	public void onLoginEventUpdate(Activity activity) {
		HeLog.d(TAG + "onLoginEventUpdate");
		Map<String, String> networkMap = new HashMap<String, String>();
		networkMap.put("firebase", "login");
		networkMap.put("facebook", "login");
		HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap, null);
	}

	/**
	 * 启动事件处理
	 * 
	 * @param activity
	 */
	public void onLaunchEventUpdate(Activity activity) {
		HeLog.d(TAG + "onLaunchEventUpdate");
		Map<String, String> networkMap = new HashMap<String, String>();
		networkMap.put("firebase", "launch");
		HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap, null);
	}

	/**
	 * 广告收益事件处理
	 * 
	 * @param activity
	 * @param revenue 广告SDK回传的收益数据
	 */
	public void onAdRevenueEventUpdate(Activity activity, String revenue) {
		HeLog.d(TAG + "onAdRevenueEventUpdate ： " + revenue);
		Map<String, String> tagMap = new HashMap<String, String>();
		tagMap.put("revenue", revenue);
		Map<String, String> networkMap = new HashMap<String, String>();
		// Only Firebase receives ad revenue, with the raw revenue string as its tag.
		networkMap.put("firebase", "ad_revenue");
		HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap, tagMap);
	}

}
