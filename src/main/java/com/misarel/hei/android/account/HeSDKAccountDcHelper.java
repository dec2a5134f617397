/*
 * Builds analytics reports for user info, account binding and login steps, and forwards them to
 * the HeSDKAnalyticHelper singleton. Bind reports take the current user from the shared user-info
 * manager, while login reports take the temporary user. dcBind and dcLoginRequest return the
 * report's timestamp, so a caller can pass it back as startTime to have the next report carry the
 * elapsed time; dcRequest picks between the two by category.
 */
package com.misarel.hei.android.account;

import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.HashMap;

public class HeSDKAccountDcHelper {

    /**
     * Shared by every method: getUser() supplies bind data and getTempUser() supplies login data.
     */
    private static final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();


    /**
     * 上报用户信息
     *
     * @param uin         未使用
     * @param gid         未使用
     * @param channelName 渠道名称
     * @param token       上报为 open_id
     * @param channelId   上报为 union_id
     * @param op_type     操作类型
     */
    public static void dcUserInfo(byte[] uin, byte[] gid, String channelName, String token, String channelId, String op_type) {
        HashMap<String, String> userInfo = new HashMap<>();
        userInfo.put("channel_name", channelName);
        userInfo.put("open_id", token);
        // The reported gid comes from the manager's game user id, not from the gid argument.
        userInfo.put("gid", HeSDKUserInfoManager.getInstance().getGameUserId());
        userInfo.put("union_id", channelId);
        userInfo.put("category", "hei_userinfo");
        userInfo.put("op_type", op_type);
        HeSDKAnalyticHelper.getInstance().dcUserInfo(userInfo);

    }

    public static long dcBind(String step, String result, String message, String bindChannelUid, String bindChannelName, long startTime) {
        long timestamp = System.currentTimeMillis();
        long timeCost = 0;
        // A startTime of zero or less leaves the cost at 0; for example, startTime 1000 and a
        // current time of 1250 gives a cost of 250.
        if(startTime > 0){
            timeCost = timestamp - startTime;
        }
        // The current user's origin and channel uid are reported as the source account, next to
        // the target channel name and uid being bound.
        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(),bindChannelName,userInfoManager.getUser().getChannelUid(),bindChannelUid,step
                ,message,result,timestamp,timeCost);
        return timestamp;
    }

    public static long dcLoginRequest(HeSDKAnalyticHelper.DcLoginCategory category, String step, String channelUid, String subChannelName, String result, String message, long startTime) {
        // Fills in the origin ("from") from the temporary user before delegating.
        return dcLoginRequest(category, step, channelUid, userInfoManager.getTempUser().getFrom(), subChannelName, result, message, startTime);
    }

    public static long dcLoginRequest(HeSDKAnalyticHelper.DcLoginCategory category, String step, String channelUid, String from, String subChannelName, String result, String message, long startTime) {
        long timestamp = System.currentTimeMillis();
        long timeCost = 0;
        if(startTime > 0){
            timeCost = timestamp - startTime;
        }
        // The channel uid in the report is read from the temporary user, along with the SDK's
        // current log index.
        HeSDKAnalyticHelper.getInstance().dcLogin(category, from, subChannelName, step, result, message, userInfoManager.getTempUser().getChannelUid(), false,HeSDKBuilder.getInstance().getLogIndex(), timestamp, timeCost);
        return timestamp;
    }

    public static long dcRequest(HeSDKAnalyticHelper.DcLoginCategory category, String step, String channelUid, String from, String subChannelName, String result, String message, long startTime) {
        // For BIND, `from` is passed as the bind channel name and subChannelName is not used.
        if (category == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            return dcBind(step, result, message, channelUid, from, startTime);
        } else {
            return dcLoginRequest(category, step, channelUid, from, subChannelName, result, message, startTime);
        }
    }

    public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String step) {
        // Reports the step with an empty result and an empty message.
        dcLoginStep(category, step, "", "");
    }

    public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String step, String result, String message) {
        // A null or empty channel uid is reported as "".
        String channelUid = TextUtils.isEmpty(userInfoManager.getTempUser().getChannelUid()) ? "" : userInfoManager.getTempUser().getChannelUid();
        // Plain step reports carry a timestamp and time cost of 0.
        HeSDKAnalyticHelper.getInstance().dcLogin(category, userInfoManager.getTempUser().getFrom(), userInfoManager.getTempUser().getSubChannelName(), step, result, message, channelUid, false, HeSDKBuilder.getInstance().getLogIndex(), 0, 0);
    }

}
