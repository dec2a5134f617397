package com.misarel.webview;

/**
 * Parameters of the customer-support (feedback) pages. The user is the game user GspProxy was
 * initialised with, so it is empty until a page has been opened with user info.
 */
public class HEJiraParams {
    private static final HEJiraParams instance = new HEJiraParams();

    private HEJiraParams() {
    }

    public static HEJiraParams getInstace() {
        return instance;
    }

    public String getUid() {
        return GspProxy.getInstance().gameUserId;
    }
}
