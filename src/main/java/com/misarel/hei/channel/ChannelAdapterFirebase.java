/*
 * Declares the Firebase channel: basic (analytics and remote config set-up) and analytics. It is
 * registered as "firebase", the network name the event helpers send Firebase events under.
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.analytic.AnalyticAdapterFirebase;
import com.misarel.hei.basic.BasicAdapterFirebase;

/**
 * 基础模块+统计的渠道
 */
public class ChannelAdapterFirebase extends ChannelAdapterBase {

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterFirebase.class;
    }

    @Override
    public Class<?> getAnalyticAdapterClass() {
        return AnalyticAdapterFirebase.class;
    }

    @Override
    public String getChannelName() {
        return "firebase";
    }

    @Override
    public String getClassName() {
        return "Firebase";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }
}
