/*
 * Phone-login sub-channels; getLowerName gives, e.g., "onekey".
 */
package com.misarel.hei.android.constants;

/**
 * 表示手机登录sub渠道
 */
public enum  HeLoginSubChannel {

    OneKey,

    ShanYan;

    public String getLowerName() {
        return this.name().toLowerCase();
    }


}
