/*
 * Declares the Catappult (AppCoins) channel: pay opens the order's osp_url in the wallet or a
 * browser, and the basic part hands it the activity's resume and result. It is registered as
 * "catappult", which is also its pay type, and pays with the game's own product data.
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterCatappult;
import com.misarel.hei.pay.PayAdapterCatappult;

/**
 * Catappult 渠道：基础、支付
 */
public class ChannelAdapterCatappult extends ChannelAdapterBase {

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterCatappult.class;
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterCatappult.class;
    }

    @Override
    public String getChannelName() {
        return "catappult";
    }

    @Override
    public String getClassName() {
        return "Catappult";
    }

    @Override
    public String getSDKVersion() {
        return "unspecified";
    }

    @Override
    public String getPaymentTypes() {
        return "catappult";
    }
}
