/*
 * Describes one channel for ChannelAdapterFactory: its name, the login, pay and share types it is
 * also registered under, and the classes of its basic, account, pay, push, share, UI and analytics
 * parts. Each part is created on its first get and kept, so every caller gets the same instance;
 * nothing is created in the constructor, because a part's constructor may look this channel up in
 * the factory, which registers it only after the constructor returns. A channel that names no
 * basic class gets an empty basic adapter, so the lifecycle fan-out can always call it. Without a
 * named class, pay and analytics are null (their callers report the channel as missing), while
 * account, push, share and UI fall back to the base classes, whose defaults answer "not
 * supported".
 */
package com.misarel.hei.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.adapter.function.UIAdapterBase;
import com.misarel.hei.android.utils.HeLog;

/**
 * 渠道描述基类
 */
public abstract class ChannelAdapterBase {
    private static final String TAG = "[ChannelAdapterBase] ";

    private BasicAdapterBase basicAdapter;
    private AccountAdapterBase accountAdapter;
    private PayAdapterBase payAdapter;
    private PushAdapterBase pushAdapter;
    private ShareAdapterBase shareAdapter;
    private UIAdapterBase uiAdapter;
    private AnalyticAdapterBase analyticAdapter;

    public ChannelAdapterBase() {
    }

    /**
     * 渠道名字，工厂以此注册
     */
    public abstract String getChannelName();

    /**
     * 渠道类名后缀，即 gsp_class_names 中的代码
     */
    public abstract String getClassName();

    public String getSDKVersion() {
        return "";
    }

    /**
     * 登录类型，逗号分隔，工厂以每一项注册本渠道
     */
    public String getLoginTypes() {
        return "";
    }

    /**
     * 支付类型，逗号分隔
     */
    public String getPaymentTypes() {
        return "";
    }

    /**
     * 分享类型（ShareType 名称），逗号分隔
     */
    public String getShareTypes() {
        return "";
    }

    /**
     * 是否使用计费配置文件
     */
    public boolean getPaymentConfig() {
        return false;
    }

    /**
     * true：按游戏传入的商品信息支付；false：按计费配置中缓存的商品支付
     */
    public boolean useLocalPrice() {
        return true;
    }

    public Class<?> getBasicAdapterClass() {
        return null;
    }

    public Class<?> getAccountAdapterClass() {
        return null;
    }

    public Class<?> getPayAdapterClass() {
        return null;
    }

    public Class<?> getPushAdapterClass() {
        return null;
    }

    public Class<?> getShareAdapterClass() {
        return null;
    }

    public Class<?> getUIAdapterClass() {
        return null;
    }

    public Class<?> getAnalyticAdapterClass() {
        return null;
    }

    public BasicAdapterBase getBasicAdapter() {
        if (basicAdapter == null) {
            basicAdapter = create(getBasicAdapterClass(), BasicAdapterBase.class);
            if (basicAdapter == null) {
                basicAdapter = new EmptyBasicAdapter();
            }
        }
        return basicAdapter;
    }

    public AccountAdapterBase getAccountAdapter() {
        if (accountAdapter == null) {
            accountAdapter = create(getAccountAdapterClass(), AccountAdapterBase.class);
            if (accountAdapter == null) {
                accountAdapter = new AccountAdapterBase();
            }
        }
        return accountAdapter;
    }

    public PayAdapterBase getPayAdapter() {
        if (payAdapter == null) {
            payAdapter = create(getPayAdapterClass(), PayAdapterBase.class);
        }
        return payAdapter;
    }

    public PushAdapterBase getPushAdapter() {
        if (pushAdapter == null) {
            pushAdapter = create(getPushAdapterClass(), PushAdapterBase.class);
            if (pushAdapter == null) {
                pushAdapter = new PushAdapterBase();
            }
        }
        return pushAdapter;
    }

    public ShareAdapterBase getShareAdapter() {
        if (shareAdapter == null) {
            shareAdapter = create(getShareAdapterClass(), ShareAdapterBase.class);
            if (shareAdapter == null) {
                shareAdapter = new ShareAdapterBase();
            }
        }
        return shareAdapter;
    }

    public UIAdapterBase getUIAdapter() {
        if (uiAdapter == null) {
            uiAdapter = create(getUIAdapterClass(), UIAdapterBase.class);
            if (uiAdapter == null) {
                uiAdapter = new UIAdapterBase();
            }
        }
        return uiAdapter;
    }

    public AnalyticAdapterBase getAnalyticAdapter() {
        if (analyticAdapter == null) {
            analyticAdapter = create(getAnalyticAdapterClass(), AnalyticAdapterBase.class);
        }
        return analyticAdapter;
    }

    /**
     * 实例化渠道的功能适配器；没有配置或实例化失败时返回 null
     */
    private <T> T create(Class<?> cls, Class<T> type) {
        if (cls == null) {
            return null;
        }
        try {
            return type.cast(cls.asSubclass(type).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            HeLog.e(TAG + getChannelName() + " 实例化 " + cls.getName() + " 失败 : " + e.getMessage());
            return null;
        }
    }

    /**
     * 没有基础模块的渠道使用的空实现
     */
    private static class EmptyBasicAdapter extends BasicAdapterBase {
        @Override
        public void onCreateApplication(Application application) {
        }

        @Override
        public void attachBaseContextApplication(Application application, Context base) {
        }

        @Override
        public void onCreate(Activity activity) {
        }

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onRestart(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
