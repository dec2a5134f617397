/*
 * Holds the SDK's process-wide settings and per-session flags in one lazily created instance.
 * create must run first: it reads the assets settings through PropertiesUtils and fills the config
 * fields. It then asks ChannelAdapterFactory to load the channel adapters, records their distinct
 * channel names and copies four values into HeSDKBaseInfo. Until create runs, text settings are
 * empty strings, flags are false and getApplication returns null. The session setters check
 * nothing, so the last write wins.
 */
package com.misarel.hei.android;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.TinkUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Process-wide SDK settings and session state. create loads the settings from the assets settings
 * file (PropertiesUtils); the SDK flows then set their per-session flags on the same instance.
 */
public class HeSDKBuilder {
    private static final String TAG = "[HeSDKBuilder] ";

    /**
     * Created on the first getInstance call and reused after that; nothing here resets it.
     */
    public static HeSDKBuilder instance;

    private Application application;
    private Activity activity;

    // 配置参数（assets）
    private String appId = "";
    private String dcAppId = "";
    private String channelName = "";
    private String platform = "";
    private String dcPlatform = "";
    private String subPlatform = "";
    private String serverName = "";
    private String serverNode = "";
    private String serverId = "";
    private String zoneId = "";
    private String zoneName = "";
    private String orientation = "";
    private String advert = "";
    private String cubeId = "";
    private String country = "";
    private String pContent = "";
    private String dnsId = "";
    private String dnsEncryptType = "";
    private String dnsKey = "";
    private String pwdHost = "";
    private String initIv = "";
    private String initSecret = "";
    /**
     * Empty array until create replaces it with the loaded channel names.
     */
    private String[] sdkLibs = new String[0];
    private boolean antiSwitch = false;
    private boolean focusChinese = false;
    private boolean qaEnv = false;
    private boolean varifySwitch = false;
    private boolean windowFocusChange = false;

    // 会话状态
    private String lang = "";
    /**
     * Starts as an empty map. getQuary returns this live map, so entries put through the getter
     * are seen by every later reader; setQuary swaps in a different map.
     */
    private HashMap<String, String> quary = new HashMap<>();
    private String bindChannelName = "";
    private String switchChannelName = "";
    private String payChannelName = "";
    private boolean bindAccount = false;
    private int logIndex = 0;
    /**
     * Defaults of 4 and 60 hold until their setters run; the setters accept any int, including 0
     * or a negative value.
     */
    private int codeLength = 4;
    private int coolDownSeconds = 60;
    private boolean initDcSuccess = false;
    private boolean login = false;
    private boolean underage = false;
    private boolean resumeLogin = false;
    private boolean resumeName = false;
    private boolean registSwitch = false;
    private boolean requestPermission = false;
    private boolean requestPermission2 = false;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private HeSDKBuilder() {
    }

    /**
     * Lazily creates the instance on the first call, with no locking.
     */
    public static HeSDKBuilder getInstance() {
        if (instance == null) {
            instance = new HeSDKBuilder();
        }
        return instance;
    }

    /**
     * 读取assets配置参数。可重复调用，每次都重新读取。
     */
    public void create(Application application) {
        // Stored first so that setTestModule and getApplication see it; calling create again
        // replaces it and rereads every setting.
        this.application = application;
        Properties properties = PropertiesUtils.getPropertiesFromAssets(application);
        appId = properties.getProperty("appId", "");
        dcAppId = properties.getProperty("gsp_dc_appId", "");
        channelName = properties.getProperty("gsp_channel_name", "");
        platform = properties.getProperty("gsp_platform", "");
        dcPlatform = properties.getProperty("gsp_dc_platform", "");
        subPlatform = properties.getProperty("gsp_sub_platform", "");
        serverName = properties.getProperty("gsp_server_name", "");
        serverNode = properties.getProperty("gsp_dc_serverNode", "");
        serverId = properties.getProperty("gsp_server_id", "");
        zoneId = properties.getProperty("gsp_zone_id", "");
        zoneName = properties.getProperty("gsp_zone_name", "");
        orientation = properties.getProperty("gsp_orientation", "");
        advert = properties.getProperty("gsp_class_names_ads", "");
        cubeId = properties.getProperty("gsp_cube_id", "");
        country = properties.getProperty("gsp_country", "");
        pContent = properties.getProperty("gsp_permission_content", "");
        dnsId = properties.getProperty("gsp_dns_id", "");
        dnsEncryptType = properties.getProperty("gsp_dns_encrypt_type", "");
        dnsKey = properties.getProperty("gsp_dns_key", "");
        pwdHost = properties.getProperty("gsp_pwd_host", "");
        initIv = properties.getProperty("gsp_init_iv", "");
        initSecret = properties.getProperty("gsp_init_secret", "");
        // A flag is true only when its value is exactly the text "true"; "TRUE", "1" or a missing
        // key all give false.
        antiSwitch = "true".equals(properties.getProperty("gsp_anti_switch"));
        focusChinese = "true".equals(properties.getProperty("gsp_focus_chinese"));
        qaEnv = "true".equals(properties.getProperty("gsp_qa_env"));
        varifySwitch = "true".equals(properties.getProperty("gsp_varify_switch"));
        windowFocusChange = "true".equals(properties.getProperty("gsp_window_focus_change"));

        // 渠道SDK列表：每个已加载的渠道适配器按其渠道名出现一次（工厂按多个名字登记同一个适配器）
        ChannelAdapterFactory.getInstance().initChannelAdapters(application);
        // The LinkedHashSet drops repeated names and keeps the order the factory's map yields. For
        // example, if keys "a" and "b" map to one adapter whose getChannelName is "x", the loop
        // adds "x" twice but the set keeps it once.
        Set<String> libs = new LinkedHashSet<>();
        for (ChannelAdapterBase adapter : ChannelAdapterFactory.getInstance().getAllChannelAdapter().values()) {
            libs.add(adapter.getChannelName());
        }
        // A zero-length array argument makes toArray return a String[] of the right size; each
        // create replaces the previous array.
        sdkLibs = libs.toArray(new String[0]);

        // HeSDKBaseInfo receives only these four values, and only here, so its copies change only
        // when create runs again.
        HeSDKBaseInfo.getInstance().setAppId(appId);
        HeSDKBaseInfo.getInstance().setDcAppId(dcAppId);
        HeSDKBaseInfo.getInstance().setDcPlatform(dcPlatform);
        HeSDKBaseInfo.getInstance().setServerNode(serverNode);
        HeLog.d(TAG + "create appId: " + appId + ", serverNode: " + serverNode + ", dcPlatform: " + dcPlatform);
    }

    /**
     * 测试模式开关（assets gts_testModule）
     */
    public void setTestModule() {
        // Reads through the application stored by create, so create must come first; any value
        // other than exactly "true" turns test mode off.
        String testModule = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gts_testModule");
        HeSDKBaseInfo.getInstance().setTestModule("true".equals(testModule));
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Holds a strong reference to the last activity passed in until it is replaced.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getDcAppId() {
        return dcAppId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public String getSubPlatform() {
        return subPlatform;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerNode() {
        return serverNode;
    }

    /**
     * 数据平台节点，未知节点按海外处理
     */
    public DcServerNode getDCServerNode() {
        // Matches the enum constant name exactly and case-sensitively. A serverNode that differs
        // only in case from a constant name, or an empty one, finds no match and returns OVERSEA.
        for (DcServerNode node : DcServerNode.values()) {
            if (node.name().equals(serverNode)) {
                return node;
            }
        }
        return DcServerNode.OVERSEA;
    }

    public String getServerId() {
        return serverId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getAdvert() {
        return advert;
    }

    public String getCubeId() {
        return cubeId;
    }

    public String getCountry() {
        return country;
    }

    public String getpContent() {
        return pContent;
    }

    public String getDnsId() {
        return dnsId;
    }

    public String getDnsEncryptType() {
        return dnsEncryptType;
    }

    public String getDnsKey() {
        return dnsKey;
    }

    /**
     * 找回密码页面地址（以/结尾）。assets gsp_pwd_host 优先，否则按节点取账号域名
     */
    public String getPwdHost(String serverNode) {
        // The serverNode parameter shadows the field, so the node passed in decides, not the
        // configured one. A configured host wins for any node; otherwise only the exact text "CN"
        // selects the first address, and anything else, including null, selects the second.
        if (!TextUtils.isEmpty(pwdHost)) {
            return pwdHost;
        }
        return "CN".equals(serverNode) ? "https://accountcn.company-cn.example/" : "https://account.company.example/";
    }

    /**
     * AES初始向量，Tink加密后返回，使用方通过TinkUtil.decrypt取出
     */
    public byte[] getInitIv() {
        // Passes the UTF-8 bytes of the configured value through TinkUtil.encrypt on every call,
        // so the plain field is never returned as-is.
        return TinkUtil.encrypt(initIv.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * AES密钥，Tink加密后返回，使用方通过TinkUtil.decrypt取出
     */
    public byte[] getInitSecret() {
        return TinkUtil.encrypt(initSecret.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes what later callers
     * see.
     */
    public String[] getSdkLibs() {
        return sdkLibs;
    }

    public boolean isAntiSwitch() {
        return antiSwitch;
    }

    public boolean isFocusChinese() {
        return focusChinese;
    }

    public boolean isQaEnv() {
        return qaEnv;
    }

    public boolean isVarifySwitch() {
        return varifySwitch;
    }

    public boolean isWindowFocusChange() {
        return windowFocusChange;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public HashMap<String, String> getQuary() {
        return quary;
    }

    public void setQuary(HashMap<String, String> quary) {
        this.quary = quary;
    }

    public String getBindChannelName() {
        return bindChannelName;
    }

    public void setBindChannelName(String bindChannelName) {
        this.bindChannelName = bindChannelName;
    }

    public String getSwitchChannelName() {
        return switchChannelName;
    }

    public void setSwitchChannelName(String switchChannelName) {
        this.switchChannelName = switchChannelName;
    }

    public String getPayChannelName() {
        return payChannelName;
    }

    public void setPayChannelName(String payChannelName) {
        this.payChannelName = payChannelName;
    }

    public void setBindAccount(boolean bindAccount) {
        this.bindAccount = bindAccount;
    }

    public int getLogIndex() {
        return logIndex;
    }

    public void setLogIndex(int logIndex) {
        this.logIndex = logIndex;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public int getCoolDownSeconds() {
        return coolDownSeconds;
    }

    public void setCoolDownSeconds(int coolDownSeconds) {
        this.coolDownSeconds = coolDownSeconds;
    }

    public boolean isInitDcSuccess() {
        return initDcSuccess;
    }

    public void setInitDcSuccess(boolean initDcSuccess) {
        this.initDcSuccess = initDcSuccess;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isUnderage() {
        return underage;
    }

    public void setUnderage(boolean underage) {
        this.underage = underage;
    }

    public boolean isResumeLogin() {
        return resumeLogin;
    }

    public void setResumeLogin(boolean resumeLogin) {
        this.resumeLogin = resumeLogin;
    }

    public boolean isResumeName() {
        return resumeName;
    }

    public void setResumeName(boolean resumeName) {
        this.resumeName = resumeName;
    }

    public boolean isRegistSwitch() {
        return registSwitch;
    }

    public void setRegistSwitch(boolean registSwitch) {
        this.registSwitch = registSwitch;
    }

    public boolean isRequestPermission() {
        return requestPermission;
    }

    public void setRequestPermission(boolean requestPermission) {
        this.requestPermission = requestPermission;
    }

    public boolean isRequestPermission2() {
        return requestPermission2;
    }

    public void setRequestPermission2(boolean requestPermission2) {
        this.requestPermission2 = requestPermission2;
    }
}
