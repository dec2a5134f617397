package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * 账号监听
 */
public interface HeSDKAccountListener {

	/**
	 * 登录结果监听
	 *
	 * @param code     Result Code.
	 * @param userInfo UserInfo 用户登录信息
	 */
	void onLogin(int code, UserInfo userInfo, String errorMessage);

	/**
	 * 退出结果监听
	 *
	 * @param code Result Code.
	 */
	void onLogout(int code, String errorMessage);

	/**
	 * 切换钥匙账号结果代理
	 *
	 * @param code         Result Code.
	 * @param newUserInfo  UserInfo 新用户信息
	 * @param errorMessage
	 */
	void onSwitchAccount(int code, UserInfo newUserInfo, String errorMessage);

	/**
	 * 切换钥匙账号结果代理
	 *
	 * @param code         Result Code.
	 * @param newUserInfo  UserInfo 新用户信息
	 * @param errorMessage
	 */
	void onSwitchSDKAccount(int code, UserInfo newUserInfo, String errorMessage);

	/**
	 * 绑定钥匙账号 加 手机号
	 *
	 * @param code         Result Code.
	 * @param newUserInfo  UserInfo 新用户信息
	 * @param errorMessage
	 */
	void onBindAccount(int code, String errorMessage, UserInfo newUserInfo);

	/**
	 * 防沉迷信息通知
	 *
	 * @param antiAddictInfo
	 */
	void onLimitNotify(AntiAddictInfo antiAddictInfo);

	/**
	 * Result codes for the code argument of these callbacks. 0, 1 and 2 (failed, success, cancel)
	 * use the same numbers as HeSDKResultListener and HeSDKUserListener.
	 */
	int ACCOUNT_CODE_FAILED = 0;
	int ACCOUNT_CODE_SUCCESS = 1;
	int ACCOUNT_CODE_CANCEL = 2;
	/**
	 * The bind-only codes continue from 3, so they never clash with failed, success or cancel.
	 */
	int ACCOUNT_BINDCODE_NOLOGIN = 3;
	int ACCOUNT_BINDCODE_ERROR = 4;

	/**
	 * 点击获取验证码
	 */
	void OnFetchMobileCode(int bindCode, String message, int codeType, int status);
}
