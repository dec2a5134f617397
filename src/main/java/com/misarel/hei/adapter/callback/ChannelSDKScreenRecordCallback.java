package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.RecordVideoResult;

/**
 * SDK录制操作回调
 */
public interface ChannelSDKScreenRecordCallback {

    /**
     * 录屏操作回调接口
     *
     * @param code 返回结果码
     * @param message 返回提示
     * @param object 返回的录制结果对象
     */
    public void onResult(ResultCode code, String message, RecordVideoResult object);


}
