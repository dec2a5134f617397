/*
 * Names the Twitter channel. TWITTER_KEY and TWITTER_SECRET stay empty until BasicAdapterTwitter
 * reads the asset values named by CONSUMER_KEY and CONSUMER_SECRET.
 */
package com.misarel.hei.basic;

public class SdkConfigTwitter {
    static public String CHANNEL_NAME = "twitter";
    static public String CLASS_NAME = "Twitter";

    static public  String CONSUMER_KEY = "gsp_twitter_key";
    static public  String CONSUMER_SECRET = "gsp_twitter_secret";
    static public  String TWITTER_KEY = "";
    static public  String TWITTER_SECRET = "";
}
