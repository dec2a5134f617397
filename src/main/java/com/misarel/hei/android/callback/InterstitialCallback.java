package com.misarel.hei.android.callback;

/**
 * 插屏广告回调
 */

public interface InterstitialCallback {

    /**
     * 插屏广告加载成功
     * @param unitId    插屏广告 unit id
     */
    void onInterstitialLoaded(String unitId);

    /**
     * 插屏广告加载失败
     * @param unitId    插屏广告 unit id
     * @param msg      错误信息
     */
    void onInterstitialFailedToLoad(String unitId, String msg);

    /**
     * 插屏广告展示
     * @param unitId    插屏广告 unit id
     */
    void onInterstitialOpened(String unitId);

    /**
     * 插屏广告关闭
     * @param unitId    插屏广告 unit id
     */
    void onInterstitialClosed(String unitId);

    /**
     * 插屏广告点击
     * @param unitId    插屏广告 unit id
     */
    void onInterstitialClicked(String unitId);

    /**
     * 插屏广告收益回调
     * @param unitId    插屏广告 unit id
     * @param revenue   收益回调数据
     */
    void onInterstitialRevenue(String unitId, String revenue);

    /**
     * 插屏广告展示失败
     * @param unitId    插屏广告 unit id
     * @param msg       错误信息
     */
    void onInterstitialFailedToShow(String unitId, String msg);
}
