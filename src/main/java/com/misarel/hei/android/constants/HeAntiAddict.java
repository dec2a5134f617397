/*
 * Answers yes or no for a channel name: false for a fixed set of twenty names, true for everything
 * else.
 */
package com.misarel.hei.android.constants;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HeAntiAddict {
    /**
     * 列表中的渠道返回false，其余渠道（含空渠道）返回true
     */
    public static boolean upGameInfo(String channel){

        // TextUtils.isEmpty also covers null, so a null channel returns true as well.
        if (TextUtils.isEmpty(channel)) {
            return true;
        }

        // The list is rebuilt on every call, and contains uses exact, case-sensitive equals, so a
        // differently cased name returns true.
        List<String> channels = new ArrayList<>();
        channels.add("huawei");
        channels.add("mi");
        channels.add("bilibili");
        channels.add("vivo");
        channels.add("yyb");
        channels.add("oppo_offline");
        channels.add("oppo_online");
        channels.add("qihoo_offline");
        channels.add("m4399_online");
        channels.add("m4399_offline");
        channels.add("mz_online");
        channels.add("aligames");
        channels.add("nubia");
        channels.add("samsung");
        channels.add("lenovo");
        channels.add("meta");
        channels.add("kuaishou");
        channels.add("mgtv");
        channels.add("bytedance");
        channels.add("aligames_offline");

        if (channels.contains(channel)){
            return false;
        }

        return true;
    }
}
