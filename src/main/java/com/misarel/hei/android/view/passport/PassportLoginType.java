/*
 * Lists the supported login channels, each with the channel name used as a lookup key and a
 * drawable for its icon.
 */
package com.misarel.hei.android.view.passport;

import com.misarel.hei.core.R;

public enum PassportLoginType {
    EMAIL("email", R.drawable.onekey_email),
    MOBILE("mobile", R.drawable.onekey_mobile),
    WECHAT("wechat", R.drawable.onekey_wechat),
    QQ("qq", R.drawable.onekey_qq),
    WEIBO("weibo", R.drawable.onekey_weibo),
    GOOGLE("googleplay", R.drawable.onekey_google),
    FACEBOOK("facebook", R.drawable.onekey_facebook),
    TWITTER("twitter", R.drawable.onekey_twitter),
    /**
     * Shares the mobile icon with MOBILE.
     */
    SHAN_YAN("shanyan", R.drawable.onekey_mobile);

    private final String channelName;
    private final int loginIcon;

    PassportLoginType(String channelName, int loginIcon) {
        this.channelName = channelName;
        this.loginIcon = loginIcon;
    }

    public int getLoginIcon() {
        return loginIcon;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Matches loginStr against channel names ignoring case, so "GooglePlay" gives GOOGLE but
     * "google" gives null; loginStr must not be null.
     */
    public static PassportLoginType getLoginType(String loginStr) {
        PassportLoginType[] values = PassportLoginType.values();
        for (PassportLoginType loginType : values) {
            if (loginStr.equalsIgnoreCase(loginType.getChannelName())) {
                return loginType;
            }
        }
        return null;
    }
}
