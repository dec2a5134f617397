package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.UserInfo;

/**
 * 渠道用户详情回调
 */
public interface ChannelSDKUserDetialCallback {

    void onSuccess(UserInfo userInfo);

    void onFailed(String message);
}
