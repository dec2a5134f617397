/*
 * Fans out Application and Activity lifecycle callbacks to the channel adapters named by
 * HeSDKBuilder.getSdkLibs(), and runs the SDK's own startup, consent, foreground and background
 * work around those calls. Every fan-out repeats one pattern: look up each lib name in
 * ChannelAdapterFactory, skip names with no adapter, and forward the call to the adapter's basic
 * adapter. The builder must be created before the loops run, which attachBaseContextApplication
 * and setHostForBase both ensure. onCreate refuses to proceed until appInitialized() has been
 * called, and it registers this object with ProcessLifecycleOwner so that onForeground and
 * onBackground follow the whole process. setHostForBase picks service hosts from the builder's
 * server node, lets asset properties override them, and pushes them into the network helpers.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.AdAdapterFactory;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.ILifecycle;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.config.HotConfigManager;
import com.misarel.hei.android.func.screenshot.HeScreenShotHelper;
import com.misarel.hei.android.observer.AntiTimerObserver;
import com.misarel.hei.android.observer.TimerObserver;
import com.misarel.hei.android.open.HeSDKAdvert;
import com.misarel.hei.android.permissions.PromptView;
import com.misarel.hei.android.update.ApkUpdateUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.misarel.hei.net.censor.HeSDKCensorHelper;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;
import com.misarel.hei.net.push.HeSDKPushSeverHelper;
import com.misarel.hei.net.support.HeSDKSupportHelper;
import com.misarel.hei.net.usercenter.HeSDKAntiAddictionHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;

public class HeSDKCoreHelper implements ILifecycle, LifecycleObserver {

    /**
     * Prefix for every log line written by this class, so its messages can be filtered together.
     */
    private static final String TAG = "[HeSDKCore]  ";
    /**
     * Static and set only in onPause, never cleared here; after the first pause, every later
     * onResume re-sends window focus when the builder asks for it.
     */
    private static boolean onPause = false;
    /**
     * Static guard for onUserAgreed, so the consent-time setup runs at most once per process, even
     * across several activities.
     */
    private static boolean isAgree = false;

    /**
     * One shared instance; all mutable state lives in static fields, so every caller sees the same
     * flags.
     */
    private static HeSDKCoreHelper instance = null;

    private HeSDKCoreHelper() {
    }

    /**
     * 单例
     */
    public static HeSDKCoreHelper getInstance() {
        // Created on the first call and reused for every later call.
        if (instance == null) {
            instance = new HeSDKCoreHelper();
        }
        return instance;
    }

    // 1、Application生命周期
    @Override
    public void onCreateApplication(Application application) {
        HeLog.d(TAG + " onCreateApplication start, the time is " + System.currentTimeMillis());

        // The first-launch time is written only while the stored value reads 0, so later launches
        // keep the earliest timestamp.
        if (HeSharedPreferences.getLong(application, "community_frist_launchtime") == 0) {
            HeSharedPreferences.put(application, "community_frist_launchtime", System.currentTimeMillis());
        }

        //设置断点续传 (on Application#onCreate, before initDc or an update can start a download)
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(30_000) // set connection timeout.
                        .readTimeout(30_000) // set read timeout.
                )).commit();

        // 初始化渠道SDK适配器
        ChannelAdapterFactory.getInstance().initChannelAdapters(application);

        // 初始化广告SDK适配器
        AdAdapterFactory.getInstance().initAdsAdapters(application);

        // 加载渠道SDK
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            // Lib names with no registered adapter come back null and are skipped; the same
            // lookup-and-skip loop is used by every lifecycle method below.
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onCreateApplication(application);
            }
        }
        // The advert helper is set up only after all channel adapters have received
        // onCreateApplication.
        HeSDKAdvertHelper.getInstance().onCreateApplication(application);
        HeLog.d(TAG + " onCreateApplication end, the time is " + System.currentTimeMillis());
    }

    /**
     * The adapter factory and the builder are set up here before the loop, because the loop reads
     * getSdkLibs() from the builder and the adapters from the factory.
     */
    @Override
    public void attachBaseContextApplication(Application application, Context base) {
        // onCreateApplication calls initChannelAdapters again, so the factory is initialised at
        // both entry points.
        ChannelAdapterFactory.getInstance().initChannelAdapters(application);
        // create fills the builder with the lib list and settings (including the server node) that
        // the loops and setHostForBase read later.
        HeSDKBuilder.getInstance().create(application);
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().attachBaseContextApplication(application, base);
            }
        }
    }


    /**
     * Pure fan-out: the trim level goes unchanged to every adapter.
     */
    public void onTrimMemoryApplication(Application application, int level) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onTrimMemoryApplication(application, level);
            }
        }
    }

    /**
     * Application-level overload; the Activity overload below forwards to a different adapter
     * method.
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onConfigurationChanged(application, newConfig);
            }
        }
    }

    // 2、Activity生命周期
    @Override
    public void onCreate(Activity activity) {
        // Activity start-up; it depends on appInitialized() having been called first.
        HeLog.d(TAG + " Activity's onCreate start, the time is " + System.currentTimeMillis());

        // Before the app signals initialisation, this activity is handed to restartApplication and
        // nothing else in this method runs: no adapters, no observer, no listeners.
        if (!isAppInitialized()) {
            HeSDKUtilsHelper.getInstance().restartApplication(activity);
            return;
        }

        // The activity is stored before anything else because onForeground and onBackground later
        // read it back through getActivity().
        HeSDKBuilder.getInstance().setActivity(activity);
        // Reads launch data from the activity's intent; onNewIntent repeats this step for intents
        // that arrive later.
        HeSDKUtilsHelper.getInstance().getDataFormIntent(activity);
        //启动时同步动态配置
        DcConfigManager.getInstance().initDcDynamicConfig(activity);
        //启动时下载热更配置
        HotConfigManager.getInstance().downloadConfig(activity);

        //初始化数据分析SDK
        try {
            // Wrapped so that an exception while setting up analytics is only logged and does not
            // stop the channel adapters from receiving onCreate.
            HeSDKAnalyticHelper.getInstance().initDcSDK2();
        } catch (Exception e) {
            HeLog.e(TAG, "打点初始化发生异常", e);
        }
        // 加载渠道SDK
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            // Besides forwarding onCreate, each adapter's channel name and SDK version are logged.
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onCreate(activity);
                String channelName = adapter.getChannelName();
                String libVersion = adapter.getSDKVersion();
                // Adapters that report a null or empty version get a separate log message.
                if (TextUtils.isEmpty(libVersion)) {
                    HeLog.v("[HeSDKCore]  渠道SDK[" + channelName + "]暂未设置版本号");
                } else {
                    HeLog.v("[HeSDKCore]  渠道SDK[" + channelName + "]版本号为: " + libVersion);
                }
            }
        }

        // From here on, onForeground and onBackground track the whole process rather than this
        // activity. LifecycleRegistry ignores an observer that is already registered, so a second
        // onCreate does not double the callbacks. An observer added while the process is already
        // started is brought up to the current state at once.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        HeSDKEventHelper.getInstance().onKeepEvent(activity);
        ApkUpdateUtils.getInstance().checkVersion(activity);
        HeSDKEventHelper.getInstance().onLaunchEventUpdate(activity);
        HeSDKAdvert.initAdvert(activity);

        // 窗口尺寸变化时通知Unity
        View rootView = activity.findViewById(android.R.id.content);
        // Fires on every layout pass of the content view, even when the size did not change; it
        // reads the view's current width and height, not the lambda's bounds. Example payload for
        // a 1080 by 2340 view: EventName OnWindowSizeChanged, Width 1080, Height 2340, States 1,
        // sent as a JSON string through SdkUnityClient.
        rootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            JSONObject jsonObject = new JSONObject();
            // Any exception while building or sending the message is logged and dropped, so the
            // listener itself never throws.
            try {
                jsonObject.put("EventName", "OnWindowSizeChanged");
                jsonObject.put("Width", width);
                jsonObject.put("Height", height);
                jsonObject.put("States", 1);
                SdkUnityClient.sendMessage(jsonObject.toString());
                HeLog.d("ScreenSize", "宽：" + width + ", 高：" + height);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
        });

    }

    /**
     * Consent-time setup: the privacy flag, adapter consent, push, HTTP DNS and timers. It runs at
     * most once per process because of isAgree.
     */
    public void onUserAgreed(Activity activity) {
        if (isAgree) {
            return;
        }
        // The flag is set before any work, so a repeat call, including one made during this setup,
        // returns at once.
        isAgree = true;
        HeLog.d(TAG + " onUserAgreed");
        // The privacy flag is recorded before the adapters' onUserAgreed runs.
        HeSDKBaseInfo.getInstance().setAgreePrivacyPolicy(true);
        // Each channel adapter gets its consent callback only after the privacy flag is set.
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onUserAgreed(activity);
            }
        }
        HeLog.d(TAG + " HeSDKPushHelper register ");
        // Push registration happens only after consent, never in onCreate.
        HeSDKPushHelper.getInstance().register(activity);
        // HTTP DNS initialisation also waits for consent.
        BasicEnvironment.getInstance().initHttpDns();
        // Starts the same background timer service that onForeground restarts and onBackground
        // cancels.
        TimerObserver.getInstance().startBgService();
        // Also called on every return to the foreground in onForeground.
        HeSDKAddictionHelper.getInstance().clientSupport();
    }

    /**
     * Pure fan-out of onStart to the adapters.
     */
    @Override
    public void onStart(Activity activity) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onStart(activity);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        HeLog.d(TAG + " Activity's onResume call ...");
        // Only after at least one onPause, and only when the builder's window-focus option is on,
        // does the activity receive a synthetic onWindowFocusChanged(true) before the adapters
        // resume.
        if (onPause && HeSDKBuilder.getInstance().isWindowFocusChange()) {
            HeLog.d(TAG + " Activity's onResume onWindowFocusChanged");
            activity.onWindowFocusChanged(true);

        }

        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onResume(activity);
            }
        }
        // The screenshot monitor is started only when enabled, matching the conditional stop in
        // onPause.
        if (HeScreenShotHelper.getInstance().isEnableScreenshotMonitor) {
            HeLog.d(TAG + " Activity's onResume startScreenShotMonitor");
            HeScreenShotHelper.getInstance().startScreenShotMonitor(activity);
        }
        // Resumes any pending login through the account helper after the adapters have resumed.
        com.misarel.hei.android.account.HeSDKAccountHelper.getInstance().resumeLogin();
        // Clears the permission-request flag and removes the prompt that onPause may have added. A
        // prompt shown while the system permission dialog covered the app disappears once the app
        // resumes.
        HeSDKBuilder.getInstance().setRequestPermission(false);
        PromptView.removeTextView();
    }

    @Override
    public void onPause(Activity activity) {
        HeLog.d(TAG + " Activity's onPause call ...");
        // Recorded for onResume; the flag stays true for the rest of the process.
        onPause = true;
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onPause(activity);
            }
        }
        if (HeScreenShotHelper.getInstance().isEnableScreenshotMonitor) {
            HeLog.d(TAG + " Activity's onPause stopScreenShotMonitor");
            HeScreenShotHelper.getInstance().stopScreenShotMonitor(activity);
        }
        // Runs on every pause, after the adapters and screenshot monitor have been handled.
        HeSDKUtilsHelper.getInstance().setSwitchIcon(activity);
        // When a permission request is in progress, pausing shows a text prompt built from the
        // builder's content; onResume removes it.
        if (HeSDKBuilder.getInstance().isRequestPermission()) {
            PromptView.addTextView(activity, HeSDKBuilder.getInstance().getpContent());
        }
    }

    /**
     * Pure fan-out of onRestart.
     */
    @Override
    public void onRestart(Activity activity) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onRestart(activity);
            }
        }
    }

    /**
     * Pure fan-out of onStop; background work is driven by onBackground instead, which follows the
     * whole process.
     */
    @Override
    public void onStop(Activity activity) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onStop(activity);
            }
        }
    }

    /**
     * Adapters are torn down first, then the SDK's own helpers.
     */
    @Override
    public void onDestroy(Activity activity) {
        HeLog.d(TAG + " Activity's onDestroy call ...");
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onDestroy(activity);
            }
        }
        // The monitor is stopped and its listener cleared without checking
        // isEnableScreenshotMonitor, unlike onResume and onPause.
        HeScreenShotHelper.getInstance().stopScreenShotMonitor(activity);
        HeScreenShotHelper.getInstance().setListener(null);
        HeSDKHardwareHelper.getInstance().cancelNetCharge(activity);
        HeSDKAdvertHelper.getInstance().onDestroy(activity);
        // Ends the update download, whereas onBackground only pauses it.
        ApkUpdateUtils.getInstance().destoryDownload();
    }

    /**
     * Every adapter sees every result; each one has to filter by requestCode itself.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HeLog.d(TAG + " Activity's onActivityResult call ...");
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Activity-level overload, separate from the Application one above.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onConfigurationChanged(activity, newConfig);
            }
        }
    }

    /**
     * Handles an intent delivered to an already running activity.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        HeLog.d(TAG + " Activity's onNewIntent call ...");
        // The new intent replaces the activity's stored one first, so getDataFormIntent, which
        // reads from the activity, sees this intent and not the launch one.
        activity.setIntent(intent);
        HeSDKUtilsHelper.getInstance().getDataFormIntent(activity);
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onNewIntent(activity, intent);
            }
        }
        // Push data is read from the intent after all adapters have handled it.
        HeSDKPushHelper.getInstance().getNewIntentData(intent);
    }

    /**
     * Permission results go to every adapter, then to the local-notification helper.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
        // Static call, unlike the singleton helpers used elsewhere in this class.
        HeLocalNotificationHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Only forwards; it does not consume or block the back press.
     */
    public void onBackPressed(Activity activity) {

        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onBackPressed(activity);
            }
        }
    }

    // 保存数据与加载数据
    public void onRestoreInstanceState(Activity activity, Bundle outState) {
        // The bundle here holds restored state despite the parameter name, and it goes to every
        // adapter unchanged.
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onRestoreInstanceState(activity, outState);
            }
        }
    }

    /**
     * Each adapter may write its own entries into the shared bundle.
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {

        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (adapter != null) {
                adapter.getBasicAdapter().onSaveInstanceState(activity, outState);
            }
        }
    }

    /**
     * 根据不同的区域配置底层SDK接口地址等信息
     */
    public void setHostForBase(Application application) {
        // If the server node is still empty, the builder has not been created yet, so it is
        // created here; this makes the method safe to call before attachBaseContextApplication.
        if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getServerNode())) {
            //初始化HeSDKBuilder
            HeSDKBuilder.getInstance().create(application);
        }

        // Default hosts are chosen by exact match on the server node: TW, US, OVERSEA, KO, SG and
        // TEST each have a branch. Any other value, including null, empty or CN, falls through to
        // the final else.
        String accountHost;
        String antiAddictionHost;
        String pushHost;
        String dyConfigHost;
        String censorHost;
        String supportHost;

        // 配置账号、支付、推送、动态配置、内容审核等地址
        if ("TW".equals(HeSDKBuilder.getInstance().getServerNode())) {
            // 海外台湾服
            antiAddictionHost = "https://anti-addiction-sg.company.example";
            accountHost = "https://account.company.example/";
            pushHost = "https://push-oversea.company.example/";
            dyConfigHost = "https://dyconfigsg.company.example/";
            censorHost = "https://censor.company.example/";
            supportHost = "https://client-support.company.example/";
        } else if ("US".equals(HeSDKBuilder.getInstance().getServerNode())) {
            // 海外美国服
            antiAddictionHost = "https://anti-addiction-sg.company.example";
            accountHost = "https://account.company.example/";
            pushHost = "https://push-oversea.company.example/";
            dyConfigHost = "https://dyconfig.company.example/";
            censorHost = "https://censor.company.example/";
            supportHost = "https://client-support.company.example/";
        } else if ("OVERSEA".equals(HeSDKBuilder.getInstance().getServerNode())) {
            // 海外服
            antiAddictionHost = "https://anti-addiction-sg.company.example";
            accountHost = "https://account.company.example/";
            pushHost = "https://push-oversea.company.example/";
            dyConfigHost = "https://dyconfigsg.company.example/";
            censorHost = "https://censor.company.example/";
            supportHost = "https://client-support.company.example/";
        } else if ("KO".equals(HeSDKBuilder.getInstance().getServerNode())) {
            // 海外韩国服
            antiAddictionHost = "https://anti-addiction-sg.company.example";
            accountHost = "https://account.company.example/";
            pushHost = "https://push-oversea.company.example/";
            dyConfigHost = "https://dyconfigkr.company-kr.example/";
            censorHost = "https://censor.company.example/";
            supportHost = "https://client-support.company.example/";
        } else if ("SG".equals(HeSDKBuilder.getInstance().getServerNode())) {
            // 海外新加坡服
            antiAddictionHost = "https://anti-addiction-sg.company.example";
            accountHost = "https://account.company.example/";
            pushHost = "https://push-oversea.company.example/";
            dyConfigHost = "https://dyconfigsg.company.example/";
            censorHost = "https://censor.company.example/";
            supportHost = "https://client-support.company.example/";
        } else if ("TEST".equals(HeSDKBuilder.getInstance().getServerNode())) {
            // 测试服
            antiAddictionHost = "https://antiaddiction-tp.company-cn.example";
            accountHost = "http://account-master-tp.company-cn.example/";
            pushHost = "http://pushdev-tp.company-cn.example/";
            dyConfigHost = "https://dyconfig.company.example/";
            censorHost = "https://censor.company.example/";
            supportHost = "https://client-support.company.example/";
        } else {
            // 内地正式服
            antiAddictionHost = null;
            // In the fall-through branch antiAddictionHost stays null unless the asset property
            // gsp_anti_addiction_host supplies one.
            accountHost = "https://accountcn.company-cn.example/";
            pushHost = "https://pushcn.company.example/";
            dyConfigHost = "https://dyconfigcn.company-cn.example/";
            censorHost = "https://censor.company-cn.example/";
            supportHost = "https://client-support.company-cn.example/";
        }
        // The payment host comes from getPaymentHost, which also depends on the app id.
        String payHost = getPaymentHost(HeSDKBuilder.getInstance().getServerNode());
        // Optional overrides come from the asset configuration, one key per host.
        String payHostFromAssets = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gsp_payment_host");
        String pushHostFromAssets = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gsp_push_host");
        String accountHostFromAssets = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gsp_login_host");
        String dyConfigHostFromAssets = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gsp_config_host");
        String supportHostFromAssets = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gsp_support_host");
        String antiAddictionHostFromAssets = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gsp_anti_addiction_host");
        String censorHostFromAssets = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gsp_censor_host");
        // A non-empty asset value wins and an empty or missing one keeps the default. Example: if
        // gsp_push_host is set, it replaces the push host of every branch.
        payHost = !TextUtils.isEmpty(payHostFromAssets) ? payHostFromAssets : payHost;
        pushHost = !TextUtils.isEmpty(pushHostFromAssets) ? pushHostFromAssets : pushHost;
        accountHost = !TextUtils.isEmpty(accountHostFromAssets) ? accountHostFromAssets : accountHost;
        dyConfigHost = !TextUtils.isEmpty(dyConfigHostFromAssets) ? dyConfigHostFromAssets : dyConfigHost;
        supportHost = !TextUtils.isEmpty(supportHostFromAssets) ? supportHostFromAssets : supportHost;
        antiAddictionHost = !TextUtils.isEmpty(antiAddictionHostFromAssets) ? antiAddictionHostFromAssets : antiAddictionHost;
        censorHost = !TextUtils.isEmpty(censorHostFromAssets) ? censorHostFromAssets : censorHost;

        // 设置HOST
        HeSDKConfigHelper.getInstance().setConfigHost(dyConfigHost);
        // Each helper receives its final host, and the anti-addiction helper may receive null.
        HeSDKUserCenterHelper.getInstance().setAccountHost(accountHost);
        HeSDKPaymentHelper.getInstance().setPaymentHost(payHost);
        HeSDKPushSeverHelper.getInstance().setPushHost(pushHost);
        HeSDKCensorHelper.getInstance().setAuditHost(censorHost);
        HeSDKSupportHelper.getInstance().setSupportHost(supportHost);
        HeSDKAntiAddictionHelper.getInstance().setAntiAddictionHost(antiAddictionHost);
    }

    //增加APP生命周期
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onForeground() {
        // resumed
        GspDcAgent.getInstance().setBecameForeground();
        // Runs when the process comes to the foreground, via the observer registered in onCreate:
        // it restarts the timers, resumes the download, queries anti-addiction and reports the
        // game as online.
        TimerObserver.getInstance().startBgService();
        //恢复下载
        ApkUpdateUtils.getInstance().rusmeDownload();
        //防沉迷计时器
        AntiTimerObserver.getInstance().startBgService();
        // 防沉迷结果查询
        HeSDKCubeHelper.getInstance().queryAntiResult();
        // 游戏上下游戏状态
        HeSDKCubeHelper.getInstance().updateGameDate(HeSDKBuilder.getInstance().getActivity(), "online");
        // Repeats the client-support call from onUserAgreed on every return to the foreground.
        HeSDKAddictionHelper.getInstance().clientSupport();
        // Last step, after all timers and status updates have restarted.
        HeSDKUtilsHelper.getInstance().replenishCallback();
    }

    /**
     * Mirror of onForeground: it pauses the download, cancels both timer services and reports the
     * game as offline for the activity stored in onCreate.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        // stop
        GspDcAgent.getInstance().setBecameBackground();
        //暂停下载
        ApkUpdateUtils.getInstance().pauseDownload();
        // Cancels the service that onForeground and onUserAgreed start.
        TimerObserver.getInstance().cancelBgService();
        //防沉迷计时器
        AntiTimerObserver.getInstance().cancelBgService();
        // 游戏上下游戏状态
        HeSDKCubeHelper.getInstance().updateGameDate(HeSDKBuilder.getInstance().getActivity(), "offline");
    }


    /**
     * Static flag, false until appInitialized() is called; onCreate restarts the application while
     * it is false.
     */
    private static boolean isInitialized = false;

    public boolean isAppInitialized() {
        return isInitialized;
    }

    /**
     * One-way switch: nothing in this class resets the flag.
     */
    public void appInitialized() {
        isInitialized = true;
    }

    /**
     * Apps listed in isLegacyPaymentApp use the node table in getLegacyPaymentHost. All other apps
     * get the CN host only for the exact value CN, and the global host otherwise. Example: a
     * non-legacy app on node TEST, or with a null node, gets the global payment host.
     */
    public String getPaymentHost(String serverNode) {
        if (isLegacyPaymentApp(HeSDKBuilder.getInstance().getAppId())) {
            return getLegacyPaymentHost(serverNode);
        } else {
            return "CN".equals(serverNode) ? "https://payapi.paycn.example/" : "https://payapi.payglobal.example/";
        }
    }

    /**
     * The legacy set is these three app ids, compared exactly and case-sensitively.
     */
    private boolean isLegacyPaymentApp(String appId) {
        return "saki".equals(appId) || "andata".equals(appId) || "sh01".equals(appId);
    }

    /**
     * TEST gets its own host, the five overseas node codes share one host, and every other value,
     * including CN and null, gets the remaining host.
     */
    private String getLegacyPaymentHost(String serverNode) {
        if ("TEST".equals(serverNode)) {
            return "http://gts.company-net.example:8090/";
        } else if ("TW".equals(serverNode) || "US".equals(serverNode) || "OVERSEA".equals(serverNode)
                || "KO".equals(serverNode) || "SG".equals(serverNode)) {
            return "https://pay.company.example/";
        } else {
            return "https://webpay2.company-cn.example/";
        }
    }

}
