package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.support.HeSDKSupportHelper;

/**
 * Reports the device to the client-support service once the player has agreed to the privacy
 * policy and again on every return to the foreground. The request goes to HeSDKSupportHelper's
 * device check with the init iv and secret; the answer is only logged.
 */
public class HeSDKAddictionHelper {

    private static final String TAG = "[HeSDKAddiction] ";
    private static HeSDKAddictionHelper instance;

    private HeSDKAddictionHelper() {
    }

    public static HeSDKAddictionHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAddictionHelper();
        }
        return instance;
    }

    /**
     * 客户端支持：上报设备信息
     */
    public void clientSupport() {
        Activity activity = HeSDKBuilder.getInstance().getActivity();
        if (activity == null) {
            HeLog.d(TAG + "clientSupport skipped, no activity yet");
            return;
        }
        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("udid", UDIDUtils.getAndroidId(activity));
        HeSDKSupportHelper.getInstance().getSupportConfig(activity, params, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String data) {
                        HeLog.d(TAG + "clientSupport result : " + code + ", " + data);
                    }
                });
    }
}
