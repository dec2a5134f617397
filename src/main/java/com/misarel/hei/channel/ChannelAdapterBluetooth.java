/*
 * Declares the Bluetooth channel, which has only a basic part, registered as "bluetooth".
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterBluetooth;

/**
 * 基础模块的渠道
 */
public class ChannelAdapterBluetooth extends ChannelAdapterBase {

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterBluetooth.class;
    }

    @Override
    public String getChannelName() {
        return "bluetooth";
    }

    @Override
    public String getClassName() {
        return "Bluetooth";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }
}
