/*
 * Names the Facebook channel. APP_ID and Permissions stay empty until BasicAdapterFaceBook reads
 * them from the assets under the two keys.
 */
package com.misarel.hei.basic;

public class SdkConfigFaceBook {
    static public String CHANNEL_NAME = "facebook";
    static public String CLASS_NAME = "FaceBook";

    static public  String Permissions = "";
    static public  String APP_ID = "";
    static public  String KEY_FB_PER = "gsp_facebook_permissions";
    static public  String KEY_FB_APP_ID = "gsp_facebook_appid";
}
