package com.misarel.hei.android.callback;

/**
 * 激励视频广告回调
 */

public interface VideoCallback {

    /**
     * 激励视频广告加载成功
     * @param unitId    激励视频广告 unit id
     */
    void onRewardedAdLoaded(String unitId);

    /**
     * 激励视频广告加载失败
     * @param unitId    激励视频广告 unit id
     * @param msg      错误信息
     */
    void onRewardedAdFailedToLoad(String unitId, String msg);

    /**
     * 激励视频广告展示
     * @param unitId    激励视频广告 unit id
     */
    void onRewardedAdOpened(String unitId);

    /**
     * 激励视频广告关闭
     * @param unitId    激励视频广告 unit id
     */
    void onRewardedAdClosed(String unitId);

    /**
     * 激励视频广告点击
     * @param unitId    激励视频广告 unit id
     */
    void onRewardedAdClicked(String unitId);

    /**
     * 激励视频广告收益回调
     * @param unitId    激励视频广告 unit id
     * @param revenue   收益回调数据
     */
    void onRewardedAdRevenue(String unitId, String revenue);

    /**
     * 激励视频广告展示失败
     * @param unitId    激励视频广告 unit id
     * @param msg       错误信息
     */
    void onRewardedAdFailedToShow(String unitId, String msg);

    /**
     * 激励视频奖励
     * @param unitId    激励视频广告 unit id
     */
    void onUserEarnedReward(String unitId);

}
