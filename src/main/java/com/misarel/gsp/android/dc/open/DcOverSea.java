/*
 * Records game events against the OVERSEA endpoint through static calls. dcInit stores the app ID
 * at once, then on a background thread fetches the Google advertising ID and saves it to shared
 * preferences. It then moves to the UI thread to create the shared BasicEnvironment and set its
 * game user. dc and dcRecord add the event key and app ID to a string map and hand it to
 * GspDcAgent under one fixed event name; their only guard is a non-empty app ID, which is set
 * before the background setup finishes.
 */
package com.misarel.gsp.android.dc.open;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DcOverSea {


    public static String gameDcAppID = "";
    /**
     * Event name passed to every record call; nothing here reassigns it, so all calls use
     * DcConst.TESTGAME.
     */
    private static String gameDcEvent= DcConst.TESTGAME;

    private static final String TAG = "DcOverSea";

    public static void dcInit(final Activity activity, String appID) {
        gameDcAppID = appID;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceGuid = UDIDUtils.getGoogleAdId(activity);
                    HeSharedPreferences.put(activity, "deviceGaid", deviceGuid);
                    HeLog.i(TAG + "设备GAID ： " + deviceGuid );
                    // Reached only if the advertising ID lookup and save did not throw; otherwise
                    // the stack trace is printed and no environment is created.
                    dcInitLocal(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void dcInitLocal(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BasicEnvironment.create(activity.getApplication(), "testgame_all_prod", DcServerNode.OVERSEA,"googleplay", "",  "0",
                        "0", "hei Game Server", null);
                // Runs right after create in the same UI-thread task, so getInstance returns the
                // environment just built.
                BasicEnvironment.getInstance().changeGameUserId("0", "", "0","0","0", "1");
            }
        });
    }

    public static void dc(String key, String value) {
        if (TextUtils.isEmpty(gameDcAppID)) {
            HeLog.d(TAG + "请先初始化完成后打点");
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("game_event", key);
        values.put("game_appid", gameDcAppID);
        // value must be JSON object text whose entries are flattened with optString, so
        // {"level":3} adds level="3", and keys named game_event or game_appid replace the ones set
        // above; invalid JSON leaves just those two keys.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject params = new JSONObject(value);
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    String paramKey = iterator.next();
                    values.put(paramKey, params.optString(paramKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GspDcAgent.getInstance().record(gameDcEvent, values);
    }

    public static void dcRecord(String key, Map<String, String> map) {
        if (TextUtils.isEmpty(gameDcAppID)) {
            HeLog.d(TAG + "请先初始化完成后打点");
            return;
        }
        // Writes into the caller's map, so it must be non-null and mutable, and any existing
        // game_event or game_appid entries are overwritten.
        map.put("game_event", key);
        map.put("game_appid", gameDcAppID);
        GspDcAgent.getInstance().record(gameDcEvent, map);
    }

}
