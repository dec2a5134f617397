/*
 * Callback that reports a privacy-consent result as a numeric code and message.
 */
package com.misarel.gsp.android.dc;

public interface DcAuthListener {
    int ERROR_CODE_FAIELD = 0;
    int ERROR_CODE_SUCCESS = 1;
    int ERROR_CODE_CANCEL = 2;

    void onReceived(int code, String message);
}
