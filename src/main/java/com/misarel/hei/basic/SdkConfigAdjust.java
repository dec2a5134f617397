/*
 * Names the Adjust channel and the asset config keys for its log level, app token and environment.
 */
package com.misarel.hei.basic;

public class SdkConfigAdjust {
    static public final String CHANNEL_NAME = "adjust";
    static public final String CLASS_NAME = "Adjust";

    static public  String LEVEL = "gsp_adjust_loglevel";
    static public  String APPTOKEN = "gsp_adjust_appToken";
    static public  String ENV = "gsp_adjust_env";
}
