/*
 * Maps a lowercase source key to the package name of its app market. Unknown keys fall back to a
 * platform check on the SDK singleton, and otherwise to an empty string.
 */
package com.misarel.hei.android.constants;

import android.content.Context;

import com.misarel.hei.android.HeSDKBuilder;

public class StorePackage {
    public static String getAppMarketPackage(Context context, String source) {
        // Matching is exact and case-sensitive, so "Mi" falls to the default, and a null source
        // throws NullPointerException.
        switch (source) {
            case "huawei":
                return "com.huawei.appmarket";
            case "mi":
                return "com.xiaomi.market";
            case "oppo":
                return "com.heytap.market";
            case "vivo":
                return "com.bbk.appstore";
            case "flyme":
                return "com.meizu.mstore";
            case "yyb":
                return "com.tencent.android.qqdownloader";
            case "360":
                return "com.qihoo.appstore";
            case "samsung":
                return "com.sec.android.app.samsungapps";
            case "googleplay":
                return "com.android.vending";
            case "lenovo":
                return "com.lenovo.leos.appstore";
            case "amigo":
                return "com.gionee.aora.market";
            default:
                // An unmatched source still yields "com.taptap" when the configured platform is
                // "taptap", whatever the source was.
                if ("taptap".equals(HeSDKBuilder.getInstance().getPlatform())) {
                    return "com.taptap";
                }
                return "";
        }
    }
}
