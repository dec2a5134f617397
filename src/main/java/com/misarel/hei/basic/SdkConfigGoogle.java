/*
 * Holds the Google Play channel code and the config key name "appId".
 */
package com.misarel.hei.basic;

public class SdkConfigGoogle {
    static public final String CHANNEL_CODE = "GooglePlay";
    static public String SDK_APPID = "appId";

}
