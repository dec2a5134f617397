/*
 * Declares the Facebook channel: basic, account (Facebook login), share (share dialog) and
 * analytics (app events). It is registered as "facebook", which is also its login type, and under
 * the share type "Facebook".
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterFaceBook;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.analytic.AnalyticAdapterFacebook;
import com.misarel.hei.basic.BasicAdapterFaceBook;
import com.misarel.hei.share.ShareAdapterFaceBook;

/**
 * FaceBook 渠道：基础、登录、分享、统计
 */
public class ChannelAdapterFaceBook extends ChannelAdapterBase {

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterFaceBook.class;
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterFaceBook.class;
    }

    @Override
    public Class<?> getShareAdapterClass() {
        return ShareAdapterFaceBook.class;
    }

    @Override
    public Class<?> getAnalyticAdapterClass() {
        return AnalyticAdapterFacebook.class;
    }

    @Override
    public String getChannelName() {
        return "facebook";
    }

    @Override
    public String getClassName() {
        return "FaceBook";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }

    @Override
    public String getLoginTypes() {
        return "facebook";
    }

    @Override
    public String getShareTypes() {
        return "Facebook";
    }
}
