/*
 * Lists the login channels and maps a channel string to its constant.
 */
package com.misarel.hei.android.constants;

import java.util.Objects;

@SuppressWarnings("ALL")
public enum HeLoginChannel {
    guest, qq, wechat, mobile, email, facebook, googleplay,onekey,twitter;
    
    /**
     * The match is case-sensitive, so "QQ", null or unknown text all return guest.
     */
    public static HeLoginChannel fromName(String channel) {
        for (HeLoginChannel e: HeLoginChannel.values()) {
            if (Objects.equals(e.name().toLowerCase(), channel)) {
                return e;
            }
        }
        return HeLoginChannel.guest;
    }

}
