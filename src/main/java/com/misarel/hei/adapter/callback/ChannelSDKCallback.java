/*
 * Declares the single result callback that channel SDK calls report through, plus the int codes
 * passed as its status or carried alongside it. Status codes 0 to 4 describe the outcome, while
 * the grouped codes describe login, payment, route switching and order check failures.
 */
package com.misarel.hei.adapter.callback;

/**
 * SDK接口调用回调
 */
public interface ChannelSDKCallback {

	// ---------------------------- 协议 ---------------------------------
	/**
	 * 成功
	 */
	public static final int STATUS_SUCCESS = 1;
	/**
	 * 失败
	 */
	public static final int STATUS_FAILED = 0;
	/**
	 * 取消（关闭支付界面，退出登陆界面等）
	 */
	public static final int STATUS_CANCEL = 2;
	/**
	 * 已经拥有的商品
	 */
	public static final int STATUS_OWN = 3;
	/**
	 * Status for an outcome not yet settled, kept distinct from success, failure, cancel and
	 * owned.
	 */
	public static final int STATUS_PENDING = 4;

	/**
	 * 登陆
	 */
	static final int ERROR_LOGIN = 100;
	/**
	 * 登陆：网络错误
	 */
	static final int ERROR_LOGIN_NETWORK = ERROR_LOGIN+ 2;
	/**
	 * 登陆：账号错误
	 */
	static final int ERROR_LOGIN_ACCOUNT = ERROR_LOGIN+ 3;
	/**
	 * 登陆：未安装插件
	 */
	static final int ERROR_LOGIN_PLUGIN  = ERROR_LOGIN+ 4;

	/**
	 * 支付
	 */
	static final int ERROR_PAY = 200;
	/**
	 * Sits inside the payment block as 201 even though it reports success; the block leaves 206
	 * and 207 undefined, so ERROR_PAY_OWN is 208.
	 */
	static final int SUCCESS_PAY = ERROR_PAY+ 1;
	/**
	 * 支付：网络错误
	 */
	static final int ERROR_PAY_NETWORK = ERROR_PAY+ 2;
	/**
	 * 支付：sdk初始化
	 */
	static final int ERROR_PAY_INIT = ERROR_PAY+ 3;
	/**
	 * 支付：未安装插件
	 */
	static final int ERROR_PAY_PLUGIN = ERROR_PAY+ 4;
	/**
	 * 支付：账号错误
	 */
	static final int ERROR_PAY_ACCOUNT = ERROR_PAY+ 5;
	/**
	 * 支付：已经拥有此物品
	 */
	static final int ERROR_PAY_OWN = ERROR_PAY + 8;
	/**
	 * 支付验证失败
	 */
	static final int ERROR_PAY_VERIFY = ERROR_PAY+ 9;
	/**
	 * 等待渠道验证
	 */
	static final int ERROR_PAY_PENDING = ERROR_PAY + 10;
	/**
	 * 支付重试
	 */
	static final int ERROR_PAY_TRYAGAIN = ERROR_PAY + 11;
	/**
	 * 重新验证
	 */
	static final int ERROR_PAY_CHANNEL_VERIFY = ERROR_PAY + 12;
	/**
	 * 支付：未安装微信
	 */
	static final int ERROR_PAY_UNINSTALL_WECHAT = ERROR_PAY + 13;
	/**
	 * 支付：未安装支付宝
	 */
	static final int ERROR_PAY_UNINSTALL_ALIPAY = ERROR_PAY + 14;
	/**
	 * 支付：渠道层服务器错误
	 */
	static final int ERROR_PAY_CHANNEL_ERROR = ERROR_PAY + 15;
	/**
	 * 支付：连接不到服务
	 */
	static final int ERROR_PAY_CONNECT_ERROR = ERROR_PAY + 16;
	/**
	 * 支付：未知错误
	 */
	static final int ERROR_PAY_UNKONWN = ERROR_PAY + 17;


	/**
	 * SDK错误
	 */
	static final int ERROR_PAY_CHANGE_CARRIERS = 301;
	/**
	 * Numbered 302 to 304, these follow ERROR_PAY_CHANGE_CARRIERS in the 3xx block rather than
	 * deriving from ERROR_PAY.
	 */
	static final int ERROR_PAY_CHANGE_CHANNEL = 302;
	static final int ERROR_PAY_CHANGE_WECHAT = 303;
	static final int ERROR_PAY_CHANGE_ALIPAY = 304;


	/**
	 * Fields of an interface are implicitly public, static and final, so these codes without the
	 * public modifier are still visible to every caller.
	 */
	static final int ORDER_STATE_PARAM_ERROR = 60001;
	static final int ORDER_STATE_IAP_NOT_ACTIVATED = 60002;
	static final int ORDER_STATE_PRODUCT_INVALID = 60003;
	static final int ORDER_STATE_CALLS_FREQUENT = 60004;               //订单校验-请求过于频繁
	static final int ORDER_STATE_NET_ERROR = 60005;                  //订单校验-网络连接失败
	static final int ORDER_STATE_TYPE_NOT_MATCH = 60006;
	static final int ORDER_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED = 60007;
	/**
	 * Unlike the surrounding 600xx order codes, these four use values in the 15xx range, so code
	 * that switches on order states must list them separately.
	 */
	static final int ORDER_STATE_SIGN_ERROR =1525;
	static final int ORDER_STATE_APPID_ERROR =1526;
	static final int ORDER_STATE_EXTAND_ERROR =1530;
	static final int ORDER_STATE_RECEIVE_ERROR =1540;

	public static final int ORDER_CHANNEL_SERVER_ERROR = 60057;        //渠道层告知服务器错误


	/**
	 * 60050 to 60056 form one block, declared out of order here; ORDER_CHANNEL_SERVER_ERROR above,
	 * at 60057, continues it.
	 */
	static final int ORDER_PRODUCT_OWNED = 60051;
	static final int ORDER_NOT_LOGIN = 60050;
	static final int ORDER_PRODUCT_NOT_OWNED = 60052;
	static final int ORDER_PRODUCT_CONSUMED = 60053;
	static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054;
	static final int ORDER_NOT_ACCEPT_AGREEMENT = 60055;
	static final int ORDER_HIGH_RISK_OPERATIONS = 60056;


	public static final int ORDER_PLUGI_UNINSTALL_ERROR =60020; //插件安装失败




	/**
	 * 回调函数通用接口
	 * @param type  回调类型
	 * @param status 对应协议，例如成功为1，失败为0
	 * @param msg 结果信息
	 */
	void onResult(int type, int status, String msg);
}
