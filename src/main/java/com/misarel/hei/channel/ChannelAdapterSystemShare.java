/*
 * Declares the Android system share channel, the fallback HeSDKShareHelper uses for every share
 * type no other channel serves. It is registered as "systemshare" and under the share type
 * "SystemShare", the key the helper looks the fallback up by.
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.share.ShareAdapterAndroidSystem;

/**
 * 系统分享渠道
 */
public class ChannelAdapterSystemShare extends ChannelAdapterBase {

    @Override
    public Class<?> getShareAdapterClass() {
        return ShareAdapterAndroidSystem.class;
    }

    @Override
    public String getChannelName() {
        return "systemshare";
    }

    @Override
    public String getClassName() {
        return "SystemShare";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }

    @Override
    public String getShareTypes() {
        return "SystemShare";
    }
}
