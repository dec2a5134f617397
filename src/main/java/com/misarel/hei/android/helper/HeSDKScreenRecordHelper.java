/*
 * Routes start and stop screen-recording requests to the named channel's account adapter. Failure
 * is reported through the callback when the channel has no adapter, cannot capture, or the feature
 * matches neither constant.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKScreenRecordCallback;
import com.misarel.hei.adapter.constants.ResultCode;

/**
 * 描述 : 录屏 辅助类
 */
public class HeSDKScreenRecordHelper {

    private static HeSDKScreenRecordHelper instance;
    /**
     * Feature values accepted by screenRecording; any other string is reported as unsupported.
     */
    public final static String FEATURE_START_RECORD = "showRecordBubble";
    public final static String FEATURE_STOP_RECORD = "hideRecordBubble";


    private HeSDKScreenRecordHelper() {

    }

    public static HeSDKScreenRecordHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKScreenRecordHelper();
        }
        return instance;
    }


    /**
     * 开始或停止录屏
     *
     * @param activity 当前activity
     * @param feature  录屏功能
     * @param callback 录屏结果回调
     */
    public void screenRecording(Activity activity, String channelName, String feature, ChannelSDKScreenRecordCallback callback) {
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapterBase == null) {
            callback.onResult(ResultCode.Failed, "当前渠道不支持录屏", null);
            return;
        }
        // Capture support is checked before either action, so a stop request also fails on a
        // channel without capture.
        boolean isSupported = channelAdapterBase.getAccountAdapter().isCaptureSupported(activity);
        if (!isSupported) {
            callback.onResult(ResultCode.Failed, "当前渠道不支持录屏", null);
            return;
        }
        // A switch on a String throws NullPointerException when feature is null.
        switch (feature) {
            case FEATURE_START_RECORD:
                channelAdapterBase.getAccountAdapter().screenRecording(activity, callback);
                break;
            case FEATURE_STOP_RECORD:
                channelAdapterBase.getAccountAdapter().stopScreenRecording(activity, callback);
                break;
            default:
                callback.onResult(ResultCode.Failed, "当前渠道不支持录屏", null);
                break;
        }
    }

}
