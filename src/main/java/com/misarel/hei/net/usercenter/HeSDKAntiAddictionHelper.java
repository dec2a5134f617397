package com.misarel.hei.net.usercenter;

/**
 * Holds the anti-addiction service host that HeSDKCoreHelper.setHostForBase picks from the server
 * node or the asset key gsp_anti_addiction_host. The host stays null for the mainland node unless
 * that key sets one.
 */
public class HeSDKAntiAddictionHelper {

    private static HeSDKAntiAddictionHelper mInstance;

    private String antiAddictionHost;

    private HeSDKAntiAddictionHelper() {
    }

    public static HeSDKAntiAddictionHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKAntiAddictionHelper();
        }
        return mInstance;
    }

    public void setAntiAddictionHost(String antiAddictionHost) {
        this.antiAddictionHost = antiAddictionHost;
    }
}
