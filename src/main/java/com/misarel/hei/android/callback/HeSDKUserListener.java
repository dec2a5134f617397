package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.constants.HeLoginChannel;

/**
 * 用户监听
 */
public interface HeSDKUserListener {

	/**
	 * verify code
	 *
	 * @param type     type
	 * @param code     1 success ,2 cancal ,0 failed
	 * @param userinfo userinfo.
	 * @param message  message.
	 */
	void onVerifyCode(HeLoginChannel type, String customerid, int code, UserInfo userinfo, String message);

	/**
	 * 点击获取验证码
	 */
	void onGetVerifyCode(HeLoginChannel type, String customerid, int parseInt, String message, int code, int status);

	/**
	 * Values for code in onVerifyCode. They match the "1 success, 2 cancel, 0 failed" note above
	 * and the account listener codes.
	 */
	int FAILED = 0;
	int SUCCESS = 1;
	int CANCEL = 2;


}
