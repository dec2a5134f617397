/*
 * Numbers the payment outcomes and errors the SDK reports: 300xx for the general payment flow,
 * 400xx for anti-addiction spending limits with 49999 as their catch-all, and 500xx for the
 * cashier. Each constant holds a fixed int read through getValue. There is no lookup from int to
 * constant, so mapping a number back means scanning values(). Some codes mark progress rather than
 * failure, such as PAYMENT_SDK_SUCCESS, PAYMENT_INIT_ORDER_SUCCESS and PAYMENT_QUERY_ORDER.
 */
package com.misarel.hei.android.constants;

public enum HeiErrorCode {
    PAYMENT_UNKNOWN(30000),//未知异常
    PAYMENT_NEED_LOGIN(30001),//支付需要先登录
    PAYMENT_INIT_ORDER_FAILURE(30002),//商品下单失败
    PAYMENT_SDK_SUCCESS(30003),//第三方支付成功
    PAYMENT_SDK_FAILURE(30004),//第三方支付失败
    PAYMENT_SDK_CANCEL(30005),//第三方支付取消
    PAYMENT_HEI_SUCCESS(30006),//Hei 校验通过,发货成功
    PAYMENT_HEI_FAILURE(30007),//Hei 二次校验未通过
    PAYMENT_HEI_CANCELLED(30008),//Hei 校验结果为取消
    PAYMENT_HEI_FRAUD(30009),//Hei 校验结果异常
    PAYMENT_HEI_DUPLICATE_ORDER(30010),//重复订单号
    PAYMENT_HEI_REPEAT_ADD_COIN(30011),//重复发货，一条总流水;或者二次校验重复发货!
    PAYMENT_HEI_CONSUME_ERROR(30012),//消耗失败！
    PAYMENT_HEI_ADD_COIN_ERROR(30013),//发货失败！
    PAYMENT_HEI_DUPLICATE_CHANNEL_ORDER_ID(30014),//渠道订单号不能重复，重复下单！
    PAYMENT_HEI_SERVER_FAILURE(30015),//服务器内部错误，请重试！
    PAYMENT_HEI_SKU_FAILURE(30016),//哎呀，商品信息获取失败了，请稍候再试试喔
    PAYMENT_INIT_ORDER_SUCCESS(30017),//商品下单初始化完成
    PAYMENT_QUERY_ORDER(30018),//查单开始
    PAYMENT_QUERY_ORDER_SUCCESS(30019),//查单完成
    PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS(30020),//查单后校验完成
    PAYMENT_CLICK_TOOQUICK(30021),//短时间连续点击
    PAYMENT_NETWORK_ERROR(30022),//初始化请求网络异常，请检查网络
    PAYMENT_INIT_FAILURE(30023),//支付初始化错误，请先登录
    PAYMENT_PARAMS_ERROR(30024),//传参错误
    PAYMENT_PARAMS_OWEN(30025),//订单号无效  系统繁忙，稍后再试
    PAYMENT_SDK_PENDING(30026),//google pay 支持结果未定
    PAYMENT_UNSUPPORT(30027),//支持取消，亚马逊不支持
    PAYMENT_INELIGIBLE_FOR_SUBSCRIPTION_OFFER(30028),
    PAYMENT_INVALID_SUBSCRIPTION_PRICE(30029),//提交Google Play的提供价格有问题，比如底价
    PAYMENT_CLOUD_SERVICE_PERMISSIONDENIED(30030),//给予APP一个用户时，用户已登出AppStore
    PAYMENT_APPID_ERROR(30031),//iOS AppId配置有问题
    PAYMENT_NOT_ACTIVATED(30032),
    PAYMENT_PRODUCT_INVALID(30033),//提供给用户的商品活动已过期
    PAYMENT_CALLS_FREQUENT(30034),//请求太过频繁，稍候再试
    PAYMENT_PLUGI_UNINSTALL(30035),//付款时的插件不对（没有微信插件）（苹果不支持中国区已审核插件）
    PAYMENT_SDK_VARIFY(30036),//C,微信付款签名错误

    //校验
    PAYMENT_NOT_ACCEPT_AGREEMENT(30037),//未接受连续协议
    PAYMENT_HIGH_RISK_OPERATIONS(30038),//高风险操作！  修改密码或者绑定手机号后，尝试支付
    PAYMENT_TRYAGAIN(30039),//请重新登录
    PAYMENT_NOT_MATCH(30040),//用户不匹配

    //防沉迷
    PAYMENT_ANTI(30041),
    /**
     * This code and PAYMENT_ANTI sit under the anti-addiction heading but in the 300xx range,
     * apart from the 400xx limit codes.
     */
    PAYMENT_UNRECERVE(30042),
    PAYMENT_UNINSTALL_WECHAT(30043),//未监测到微信
    PAYMENT_UNINSTALL_ALIPAY(30044),// 未装支付宝
    PAYMENT_CONNECT_ERROR(30045),// 连接失败
    PAYMENT_CHANNEL_ERROR(30046),// 第三方支付失败
    PAYMENT_CHANNEL_UNKNOWN(30047),// 第三方订单未结束，稍后再查单
    /**
     * The value 30049 is never assigned, and the next block starts at 30050.
     */
    PAYMENT_CHANNEL_SERVER_ERROR(30048), // 第三方服务器异常，支付失败！
    // 查单验证
    // 支付无法初始化，请求的查单接口未处理
    PAYMENT_QUERY_ORDER_NOT_ORDER(30050),
    // 支付验证无法初始化，请求的二次验证未处理
    PAYMENT_QUERY_ORDER_VERIFY_NOT_ORDER(30051),
    // 查单失败
    PAYMENT_QUERY_ORDER_FAILURE(30052),
    // 开始调用第三方sdk
    PAYMENT_CHANNEL_START(30053),


    // 防沉迷前缀40
    PAYMENT_ANTI_DAILY_FAMILY(40001),// 家庭配置当日已超过付款额度，不可继续付款
    PAYMENT_ANTI_MONTH_FAMILY(40002),// 家庭配置当月已超过付款额度，不可继续付款
    PAYMENT_ANTI_FOIBIDDEN_FAMILY(40003),// 家庭配置不可付款
    PAYMENT_ANTI_GUEST(40004),// 游客不能购买
    PAYMENT_ANTI_FOIBIDDEN_DEF(40005),// 使用默认配置不可支付
    PAYMENT_ANTI_FOIBIDDEN_ESCESS(40006),// 单笔超过额度
    PAYMENT_ANTI_FOIBIDDEN_ESCESS_FAMILY(40007),// 本笔付款额度超出家庭配置可以全额付款当月已超过付款额度，不可继续付款
    PAYMENT_ANTI_FOIBIDDEN_ESCESS_COUNTRY(40008),// 当月已超过法定可付款额度

    /**
     * The values 40009 and 40010 are unused. The age-based limits start here and run 8+, 16+ and
     * 18+ in groups of three for general, single-payment and total limits, with 40020 added for
     * 20+.
     */
    PAYMENT_ANTI_FOIBIDDEN_8(40011),// 8+消费额度受限
    PAYMENT_ANTI_FOIBIDDEN_16(40012),// 16+消费额度受限
    PAYMENT_ANTI_FOIBIDDEN_18(40013),// 18+消费额度受限
    PAYMENT_ANTI_FOIBIDDEN_8_SINGLE(40014),// 8+单笔消费额度受限
    PAYMENT_ANTI_FOIBIDDEN_16_SINGLE(40015),// 16+单笔消费额度受限
    PAYMENT_ANTI_FOIBIDDEN_18_SINGLE(40016),// 18+单笔消费额度受限
    PAYMENT_ANTI_FOIBIDDEN_8_TOTAL(40017),// 8+单日消费额度已超过限定额度
    PAYMENT_ANTI_FOIBIDDEN_16_TOTAL(40018),// 16+月度消费额度已超过限定额度
    PAYMENT_ANTI_FOIBIDDEN_18_TOTAL(40019),// 18+月度消费额度已超过限定额度
    PAYMENT_ANTI_FOIBIDDEN_20_TOTAL(40020),// 20+月度消费额度已超过限定额度


    /**
     * Catch-all for anti-addiction failures that match none of the 400xx codes above.
     */
    PAYMENT_ANTI_ERROR(49999),// 其他


    // 收银台 50*
    // 收银台点击，传回结果将被重新开启，点击无效
    PAYMENT_CASHIER_SELECT(50001),
    // 收银台点击，传回结果将被重新开启，点击无效
    PAYMENT_CASHIER_COMFIRM(50002),
    // 混合支付第三方预支付失败
    PAYMENT_CASHIER_PREORDER_FAILED(50003),
    // 混合支付第三方预支付成功
    PAYMENT_CASHIER_PREORDER_SUCCESS(50004),
    /**
     * Declaration order matches ascending value, so values() follows the numbers, but a constant's
     * ordinal is not its code.
     */
    ;

    /**
     * Codes are not checked for uniqueness, and every value listed here is distinct.
     */
    private final int value;

    HeiErrorCode(int value) {
        this.value = value;
    }

    /**
     * Returns the number passed to the constructor, for example 30002 for
     * PAYMENT_INIT_ORDER_FAILURE.
     */
    public int getValue() {
        return value;
    }
}
