/*
 * Declares the Google Play channel: basic, account (Play Games sign-in), pay (Play Billing), push
 * (Firebase Cloud Messaging) and UI (review and in-app update). It is registered as "googleplay",
 * which is also its login and pay type, reads its products from the payment config and prices them
 * with the store's product details rather than the game's local price.
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterGooglePlay;
import com.misarel.hei.pay.PayAdapterGooglePlay;
import com.misarel.hei.push.PushAdapterGooglePlay;
import com.misarel.hei.ui.UIAdapterGooglePlay;

/**
 * GooglePlay 渠道：基础、登录、支付、推送、界面
 */
public class ChannelAdapterGooglePlay extends ChannelAdapterBase {

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getPushAdapterClass() {
        return PushAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getUIAdapterClass() {
        return UIAdapterGooglePlay.class;
    }

    /**
     * 渠道名字
     *
     * @return 渠道名字
     */
    @Override
    public String getChannelName() {
        return "googleplay";
    }

    @Override
    public String getClassName() {
        return "GooglePlay";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }

    @Override
    public String getLoginTypes() {
        return "googleplay";
    }

    @Override
    public String getPaymentTypes() {
        return "googleplay";
    }

    @Override
    public boolean getPaymentConfig() {
        return true;
    }

    @Override
    public boolean useLocalPrice() {
        return false;
    }
}
