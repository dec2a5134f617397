/*
 * Holds the Firebase channel code, a test-module key, and remote config keys for churn and spend
 * predictions.
 */
package com.misarel.hei.basic;

public class SdkConfigFirebase {
    static public final String CHANNEL_CODE = "Firebase";
    static public final String TestModule = "gts_testModule";
    static public final String REMOTE_CONFIG_CHURN = "prediction_churn";
    static public final String REMOTE_CONFIG_SPEND = "prediction_spend";
}
