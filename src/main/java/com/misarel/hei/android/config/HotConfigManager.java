/*
 * Fetches the dynamic configuration for the current app id, app version code and platform, and
 * passes the "ret" object of a successful reply to HeSDKConfigInfo.saveConfig. The fetch runs only
 * when the server node is "CN". Callers reach the single instance through getInstance and then
 * call downloadConfig, which returns at once while the result arrives later through the callback.
 * A failed or empty reply is reported to the analytics helper instead of being saved.
 */
package com.misarel.hei.android.config;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.HeSDKConfigInfo;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import org.json.JSONObject;

public class HotConfigManager {

    private static final String TAG = "[HotConfigManager] ";


    private HotConfigManager() {

    }

    public static HotConfigManager getInstance() {
        // Inner is initialized once, on the first call, so every call returns the same object.
        return Inner.instance;
    }

    public void downloadConfig(Context context) {
        String appid = HeSDKBuilder.getInstance().getAppId();
        String channel = HeSDKBuilder.getInstance().getDcPlatform();

        // A null node also fails this check, so no request is sent for it.
        if (!"CN".equals(HeSDKBuilder.getInstance().getServerNode())) {
            HeLog.d(TAG + "非国服暂时不请求该接口");
            return;
        }
        Parameter param = new Parameter();
        param.add("appId", appid);
        // The version code is sent as a decimal string, so 42 becomes "42".
        param.add("gameVersion", "" + SysUtils.getVersionCode(context));
        param.add("platform", channel);

        HeSDKConfigHelper.getInstance().getDyConfig(context, param, new HeSDKNetCallback() {

            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String res) {
                // Parsing happens only on SUCCESS with non-empty text, so a SUCCESS with an empty
                // body takes the analytics branch like a failure.
                if (code == HeSDKNetCallback.ResultCode.SUCCESS && !TextUtils.isEmpty(res)) {

                    try {
                        JSONObject jsonObject = new JSONObject(res);

                        // optInt yields 0 when "code" is missing, so a body like {"ret":{...}}
                        // with no code is still saved.
                        int resultCode = jsonObject.optInt("code");
                        if (resultCode == 0) {
                            JSONObject jsonRet = jsonObject.optJSONObject("ret");
                            if (jsonRet != null) {
                                HeSDKConfigInfo.getInstance().saveConfig(jsonRet);
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON and exceptions thrown by saveConfig are only logged here,
                        // and no analytics event is sent.
                        HeLog.e(TAG, "dyconfig Exception", e);
                    }

                } else {
                    HeSDKAnalyticHelper.getInstance().dcServer(DcStep.FRONT_CONFIG.getBefore(), res, 0L);
                }
            }
        });
    }

    private static class Inner {
        private static final HotConfigManager instance = new HotConfigManager();
    }

}
