/*
 * Declares the Twitter channel: basic, account (Twitter login) and share (tweet composer). It is
 * registered as "twitter", which is also its login type, and under the share type "Twitter".
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterTwitter;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterTwitter;
import com.misarel.hei.share.ShareAdapterTwitter;

/**
 * Twitter 渠道：基础、登录、分享
 */
public class ChannelAdapterTwitter extends ChannelAdapterBase {

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterTwitter.class;
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterTwitter.class;
    }

    @Override
    public Class<?> getShareAdapterClass() {
        return ShareAdapterTwitter.class;
    }

    @Override
    public String getChannelName() {
        return "twitter";
    }

    @Override
    public String getClassName() {
        return "Twitter";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }

    @Override
    public String getLoginTypes() {
        return "twitter";
    }

    @Override
    public String getShareTypes() {
        return "Twitter";
    }
}
