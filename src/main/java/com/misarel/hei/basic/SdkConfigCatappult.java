/*
 * Holds the Catappult channel code and the config key name "appId".
 */
package com.misarel.hei.basic;

public class SdkConfigCatappult {
    static public final String CHANNEL_CODE = "Catappult";
    static public String SDK_APPID = "appId";
}
