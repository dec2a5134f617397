package com.misarel.hei.community;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.net.support.HeSDKSupportHelper;
import com.misarel.webview.EntryActivity;
import com.misarel.webview.Sdk_config;
import com.misarel.webview.Tab_config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Opens the community web screen (EntryActivity) with one tab per enabled section: community,
 * customer service and guides. Each tab loads its page under the base address, which is the url
 * given or else the support host's "community/"; the pages get the user and role info as signed
 * parameters (GspProxy). first names the section to show first ("community", "service",
 * "raiders"); it is passed on to the pages too, which open the matching part (e.g. "issue" or
 * "ask" in customer service).
 */
public class HeSDKCommunityHelper {

    private static final String TAG = "[HeSDKCommunityHelper] ";

    public static final String SECTION_COMMUNITY = "community";
    public static final String SECTION_SERVICE = "service";
    public static final String SECTION_RAIDERS = "raiders";

    public static void goHeCommunity(Activity activity, String appId, String url, String gold, String silver,
                                     String roleAvatar, String roleId, String roleSid, String vip, String ext,
                                     String uver, String level, String promoter, String roleName, String platform,
                                     String userId, String sessionUuid, boolean useCommunity,
                                     boolean useCustomerService, boolean useRaiders, String first) {
        goHeCommunity(activity, appId, url, gold, silver, roleAvatar, roleId, roleSid, vip, ext, uver, level,
                promoter, roleName, platform, userId, sessionUuid, useCommunity, useCustomerService, useRaiders,
                first, 1);
    }

    /**
     * padding is the side padding of the top bar's back and close icons, in dp.
     */
    public static void goHeCommunity(Activity activity, String appId, String url, String gold, String silver,
                                     String roleAvatar, String roleId, String roleSid, String vip, String ext,
                                     String uver, String level, String promoter, String roleName, String platform,
                                     String userId, String sessionUuid, boolean useCommunity,
                                     boolean useCustomerService, boolean useRaiders, String first, int padding) {
        HeLog.d(TAG + "goHeCommunity appId:" + appId + " first:" + first);
        // EntryActivity requires app, uid, level, name and secret; the rest are passed to the pages.
        HashMap<String, String> userInfo = new HashMap<>();
        userInfo.put("app", appId);
        userInfo.put("uid", userId);
        userInfo.put("level", level);
        userInfo.put("name", roleName);
        userInfo.put("secret", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_android_community_secret"));
        userInfo.put("lang", getLang(activity));
        userInfo.put("gold", gold);
        userInfo.put("silver", silver);
        userInfo.put("roleavatar", roleAvatar);
        userInfo.put("roleid", roleId);
        userInfo.put("rolesid", roleSid);
        userInfo.put("vip", vip);
        userInfo.put("ext", ext);
        userInfo.put("uver", uver);
        userInfo.put("promoter", promoter);
        userInfo.put("pf", platform);
        userInfo.put("session", sessionUuid);
        userInfo.put("first", first);

        String baseUrl = TextUtils.isEmpty(url) ? HeSDKSupportHelper.getInstance().getSupportHost() + "community/" : url;
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        ArrayList<Tab_config> tabs = new ArrayList<>();
        if (useCommunity) {
            addTab(activity, tabs, baseUrl, SECTION_COMMUNITY, first);
        }
        if (useCustomerService) {
            addTab(activity, tabs, baseUrl, SECTION_SERVICE, first);
        }
        if (useRaiders) {
            addTab(activity, tabs, baseUrl, SECTION_RAIDERS, first);
        }

        Sdk_config sdkConfig = new Sdk_config();
        sdkConfig.setTab_configs(tabs);
        sdkConfig.setTop_icon_padding(padding);
        sdkConfig.setBack_btn_id(RR.drawable(activity, "he_arrow_return"));
        sdkConfig.setClose_btn_id(RR.drawable(activity, "he_arrow_close"));
        // The tabs carry no title image.
        sdkConfig.setTop_textimg_show(false);

        Intent intent = new Intent(activity, EntryActivity.class);
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("sdk_config", sdkConfig);
        activity.startActivity(intent);
    }

    /**
     * The section named by first goes in front, the others keep their order.
     */
    private static void addTab(Activity activity, ArrayList<Tab_config> tabs, String baseUrl, String section, String first) {
        Tab_config tab = new Tab_config();
        tab.setTab_url(baseUrl + section);
        tab.setSelected_bgm(RR.drawable(activity, "he_community_tab_" + section + "_selected"));
        tab.setNoselect_bgm(RR.drawable(activity, "he_community_tab_" + section));
        if (section.equals(first)) {
            tabs.add(0, tab);
        } else {
            tabs.add(tab);
        }
    }

    /**
     * The pages take a language tag such as "zh-cn", "zh-tw" or "en", from the SDK language or
     * else the device's.
     */
    private static String getLang(Activity activity) {
        String lang = HeSDKBuilder.getInstance().getLang();
        Locale locale = TextUtils.isEmpty(lang) ? Locale.getDefault() : LocaleUtils.getLanguageLocale(activity, lang);
        String tag = locale.getLanguage();
        if (!TextUtils.isEmpty(locale.getCountry())) {
            tag += "-" + locale.getCountry();
        }
        return tag.toLowerCase(Locale.US);
    }
}
