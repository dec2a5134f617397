/*
 * Bootstraps the SDK from the Android Application lifecycle, limited to the app's main process.
 * attachBaseContext forwards to attach, which installs MultiDex, resolves and caches the process
 * name, and hands the Application to the core helper. onCreate forwards to create, which runs the
 * one-time setup: crash upload, builder config, base domain, session id, data collection and the
 * core helper. The static processName and isInit fields are shared by the two phases, so attach
 * must run before create or the main-process check in create never matches. The public attach and
 * create methods let a host Application that does not extend this class run the same sequence.
 */
package com.misarel.hei.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.HeHttpDns;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.httpdns.IHttpDns;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.crash.CrashUpload;
import com.misarel.hei.android.helper.HeSDKCoreHelper;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;

import java.util.UUID;

/**
 * Application初始化类
 * 注意，非要在这边初始化SDK的话，一定处理好多进程的问题，只在应用进程中初始化SDK
 */
public class HeSDKApplication extends MultiDexApplication {
    /**
     * Cached name of the current process. It is filled by getCurrentProcessName on the first
     * non-empty result and compared with the package name to recognise the main process.
     */
    private static String processName = "";
    //保证attach和create的时候都保证只进行一次初始化
    private static boolean isInit = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attach(this, base);
    }

    /**
     * Runs in every process. The process name, the Application in HeSDKBaseInfo and a secondary
     * process's WebView data directory suffix are set before the main-process check, so secondary
     * processes get them too. isInit is only set by create, so here it blocks a second attach only
     * after create has run.
     */
    public void attach(Application app, Context base) {
        MultiDex.install(base);

        processName = getCurrentProcessName(base);

        HeSDKBaseInfo.getInstance().setApplication(app);

        //处理WebView多进程的问题
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                if (!base.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
        }

        //只在应用主进程且未初始化时执行
        if (!base.getPackageName().equals(processName) || isInit) {
            return;
        }

        HeLog.d("attachBaseContext current pid " + android.os.Process.myPid() + "  current process name " + processName);

        // Only reached in the main process, and only before create has run.
        HeSDKCoreHelper.getInstance().attachBaseContextApplication(app, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HeLog.d("onCreate before current pid " + android.os.Process.myPid() + "  current process name " + processName);
        create(this);
    }

    /**
     * Main-process setup runs once, because isInit is set before any other step. appInitialized at
     * the end runs on every call, in every process.
     */
    public void create(Application app) {
        //多进程的时候 否则会重复初始化
        if (app.getPackageName().equals(processName) && !isInit) {
            isInit = true;

            // BasicEnvironment.create below reads the builder's values, so HeSDKBuilder.create has
            // to run before it.
            CrashUpload.getInstance().init(app);
            //初始化SDK的配置参数
            HeSDKBuilder.getInstance().create(app);
            HeSDKBuilder.getInstance().setTestModule();
            //设置一级域名
            HeSDKCoreHelper.getInstance().setHostForBase(app);

            TinkUtil.init();

            /**
             * Session ID
             */
            HeKV.getInstance().put("session_id", UUID.randomUUID().toString());

            // The data-collection environment is built from the builder settings plus the stored
            // user's zone and server ids. initDcSDK is called only after this.
            BasicEnvironment.create(app, HeSDKBuilder.getInstance().getDcAppId(), HeSDKBuilder.getInstance().getDCServerNode(), HeSDKBuilder.getInstance().getDcPlatform()
                    , HeSDKBuilder.getInstance().getSubPlatform(), HeSDKUserInfoManager.getInstance().getUser().getGameZoneId(), HeSDKUserInfoManager.getInstance().getUser().getGameServerId(), HeSDKBuilder.getInstance().getServerName()
                    , null);

            GspDcAgent.getInstance().initDcSDK();

            //amd设备杀死进程
            String gpu = GspMetaInfo.getInstance().getGpuVendor();
            // A GPU vendor of "amd" (any case) combined with a non-CN data-collection node takes
            // this branch. It logs, calls logService, and kills the process 500 ms later on the
            // main looper, and onCreateApplication is skipped. Example: vendor "AMD" with a non-CN
            // node exits, while the same device with node CN continues normally.
            if (!TextUtils.isEmpty(gpu) && gpu.equalsIgnoreCase("amd") && !(DcServerNode.CN == HeSDKBuilder.getInstance().getDCServerNode())) {
                HeLog.e("AMD Device, ExitGame");
                CrashUpload.getInstance().logService();
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }
                        , 500);
            } else {
                HeSDKCoreHelper.getInstance().onCreateApplication(app);
            }
        }
        HeSDKCoreHelper.getInstance().appInitialized();

    }

    private IHttpDns getHttpDns() {
        HeHttpDns mIHttpDns = null;
        try {
            if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getDnsId())
                    || TextUtils.isEmpty(HeSDKBuilder.getInstance().getDnsEncryptType())) {
                HeLog.i("配置参数为null，不初始化HttpDns");
                return null;
            }
            mIHttpDns = new HeHttpDns();
            mIHttpDns.config(HeSDKBuilder.getInstance().getDnsId(),
                    HeSDKBuilder.getInstance().getDnsEncryptType(),
                    HeSDKBuilder.getInstance().getDnsKey()
            );
        } catch (NoClassDefFoundError e) {
            HeLog.i("不需要初始化HttpDns");
            e.printStackTrace();
        }
        return mIHttpDns;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 优先通过application获取进程名(API >= 28, Android P) ，获取不到再通过SysUtils获取
     */
    public static String getCurrentProcessName(Context context) {
        // The first non-empty result is cached in processName, so later calls return it without
        // another lookup. An empty result is retried on the next call.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // On API 28 and above this uses Application.getProcessName. Below that it yields null, and
        // the lookup falls back to SysUtils with the current pid.
        processName = getCurrentProcessNameByApplication();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = SysUtils.getProcessName(context, android.os.Process.myPid());
        return processName;
    }

    /**
     * 通过Application新API获取当前进程名，需要API Level 28 (Android P)[9.0]以上
     */
    public static String getCurrentProcessNameByApplication() {
        if (Build.VERSION.SDK_INT >= 28)
            return Application.getProcessName();
        return null;
    }
}
