/*
 * Declares the Adjust channel: it names BasicAdapterAdjust and AnalyticAdapterAdjust as the
 * classes for its basic and analytics parts, reports "adjust" as the channel name and "Adjust" as
 * the class name, and gives no concrete SDK version.
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.analytic.AnalyticAdapterAdjust;
import com.misarel.hei.basic.BasicAdapterAdjust;

/**
 * 基础模块+统计的渠道
 */
public class ChannelAdapterAdjust extends ChannelAdapterBase {
    /**
     * 基础实现
     *
     * @return 适配器对象
     */
    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterAdjust.class;
    }

    @Override
    public Class<?> getAnalyticAdapterClass() { return AnalyticAdapterAdjust.class;}

    /**
     * 渠道名字
     *
     * @return 渠道名字
     */
    @Override
    public String getChannelName() {
        return "adjust";
    }

    @Override
    public String getClassName() {
        return "Adjust";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }
}
