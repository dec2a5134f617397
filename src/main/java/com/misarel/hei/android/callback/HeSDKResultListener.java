/*
 * Callback for an operation's outcome, carrying one of the failed, success or cancel codes below.
 */
package com.misarel.hei.android.callback;

public interface HeSDKResultListener {
	/**
	 * 方法调用结果
	 *
	 * @param errorCode
	 */
    void onMessageReceived(int errorCode, String message, String errorMessage);

	/**
	 * Result Code.
	 */
	int ERROR_CODE_FAIELD = 0;
	int ERROR_CODE_SUCCESS = 1;
	int ERROR_CODE_CANCEL = 2;
}
