/*
 * Login screen scenes, each carrying a fixed int code from 0 to 9, passed around as numbers via
 * getValue.
 */
package com.misarel.hei.android.constants;

/**
 * hei登录场景常量值
 *
 */
public enum HeiLoginScene {

    /**
     * 登录手机页
     */
    LOGIN_MOBILE_MAIN(1),

    /**
     * 获取验证码
     */
    LOGIN_MOBILE_GETCODE(2),

    /**
     * 登录密码页
     */
    LOGIN_MOBILE_LOGINPWD(3),

    /**
     * 新注册
     */
    LOGIN_MOBILE_REGIST(4),

    /**
     * 新注册获取验证码
     */
    LOGIN_MOBILE_REGIST_GETCODE(5),

    /**
     * 登录邮箱页
     */
    LOGIN_EMAIL_MAIN(6),

    /**
     * 登录密码页
     */
    LOGIN_EMAIL_LOGINPWD(7),

    /**
     * 新注册
     */
    LOGIN_EMAIL_REGIST(8),

    /**
     * 新注册获取验证码
     */
    LOGIN_EMAIL_REGIST_GETCODE(9),

    /**
     * 忘记密码
     */
    LOGIN_MOBILE_FORGET(0);


    private final int value;

    HeiLoginScene(int value) {
        this.value = value;
    }

    /**
     * Returns the declared code, not ordinal(): LOGIN_MOBILE_FORGET is declared last with ordinal
     * 9 but its value is 0.
     */
    public int getValue() {
        return value;
    }
}
