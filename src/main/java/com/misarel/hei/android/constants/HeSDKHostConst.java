/*
 * Keeps the base URL of each backend service, mostly as a TEST, CN and OVERSEA triple named by
 * environment; the class only declares constants.
 */
package com.misarel.hei.android.constants;

public class HeSDKHostConst {
    public static final String LOGIN_TEST = "http://login-test.example/";
    public static final String LOGIN_CN = "https://login-cn.example/";
    public static final String LOGIN_OVERSEA = "https://login-global.example/";

    public static final String LOGIN_FORGET_TEST = "http://web-test.example/";
    public static final String LOGIN_FORGET_CN = "https://web-cn.example/";
    public static final String LOGIN_FORGET_OVERSEA = "https://web-global.example/";

    /**
     * CENSOR_TEST holds the same host as CENSOR_OVERSEA, so censor calls in test reach the
     * overseas host.
     */
    public static final String CENSOR_TEST = "https://censor-global.example/";
    public static final String CENSOR_CN = "https://censor-cn.example/";
    public static final String CENSOR_OVERSEA = "https://censor-global.example/";

    /**
     * CONFIG_TEST equals CONFIG_US, and the config service alone is split by region (SG, US, KO)
     * instead of having one overseas entry.
     */
    public static final String CONFIG_TEST = "https://config-us.example/";
    public static final String CONFIG_CN = "https://config-cn.example/";
    public static final String CONFIG_SG = "https://config-sg.example/";   // 海外
    public static final String CONFIG_US = "https://config-us.example/";
    public static final String CONFIG_KO = "https://config-kr.example/";

    /**
     * The test hosts use plain http, and this one also adds an explicit port.
     */
    public static final String PAYMENT_TEST = "http://pay-test.example:8090/";
    public static final String PAYMENT_CN = "https://pay-cn.example/";
    public static final String PAYMENT_OVERSEA = "https://pay-global.example/";

    // 新的支付host
    public static final String PAYMENT_CN_NEW = "https://payapi-cn.example/";
    public static final String PAYMENT_OVERSEA_NEW = "https://payapi-global.example/";


    /**
     * Unlike the other hosts these two lack a trailing slash, so a path appended by concatenation
     * needs its own leading slash; there is no CN entry.
     */
    public static final String ANTI_ADDICTION_TEST = "https://anti-addiction-test.example";
    public static final String ANTI_ADDICTION_OVERSEA = "https://anti-addiction-sg.example";

    public static final String PUSH_TEST = "http://push-test.example/";
    public static final String PUSH_CN = "https://push-cn.example/";
    public static final String PUSH_OVERSEA = "https://push-global.example/";

    public static final String SUPPORT_CN = "https://support-cn.example/";
    public static final String SUPPORT_OVERSEA = "https://support-global.example/";

}
