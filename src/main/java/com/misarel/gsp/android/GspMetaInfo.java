/*
 * Collects device, app and network attributes for reporting and caches them in one object. Some
 * values are read once at construction and others are gathered later. The constructor reads app
 * versions, the install key, boot time, time zone, channel fields parsed from APK metadata and GPU
 * strings. It also reconciles the stored platform and sub-platform in HeSharedPreferences.
 * initMetaUserInfo must be called afterwards to fill the model, screen, OS, network, memory,
 * storage, proxy and emulator fields; until then those getters return their defaults. Advertising
 * ids arrive asynchronously through initDeviceId and are persisted, and the lazy getters reload
 * them from storage. GPU strings, the OAID and the memory and storage handles are static, so every
 * instance shares them.
 */
package com.misarel.gsp.android;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.APKUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.gsp.android.dc.utils.grafika.gles.EglCore;
import com.misarel.gsp.android.dc.utils.grafika.gles.OffscreenSurface;
import com.misarel.gsp.android.dc.utils.walle.ChannelReader;
import com.misarel.hei.android.MiitHelper;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.snail.antifake.deviceid.emulator.EmuCheckUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 记录玩家机器相关的信息，需要注意部分数据是后续采集的。
 */
public class GspMetaInfo {

    private static final String TAG = "[GspMetaInfo] ";

    private String game_version = "";
    private String game_versioncode = "";
    private int time_zone = -99;
    private String aaid = "";
    private String vaid = "";
    private String gaid = "";
    private String imei = "";
    private String androidId = "";
    private String device_model = "";
    private String device_pixel = "";
    private String device_cpu = "";
    private String device_brand = "";
    private String screen_size = "";
    private String os_version = "";
    private boolean is_crack = false;
    private String network_type = "";// 网络类型
    private String carrier = "";// 服务提供商
    private String lang = "";// 语言
    private String user_location = "";// 地区
    private String ip = "";
    private String usersession_id = ""; // 用户会话ID
    private String dcsession_id = ""; // DC自己的会话ID
    private AtomicInteger dcseq_id = new AtomicInteger(0);
    private boolean is_simulator = false; // 是否为模拟器
    private String simulatorType = "";
    private String browser = ""; // 浏览器标头
    private int is_first_installkey = 0; //1为首次，0为非首次
    private String installKey = ""; //安装记录key
    private long bootTimeMillis = 0; // 启动时间毫秒数
    private Context context;
    private String dcServerNodeUrl;
    private String apkComment = null;
    private String channelID = null;
    private String track_id = null;
    // 本地记录的平台标识
    private String localPlatform = null;
    private String localSubPlatform = null;
    private String subPlatform = null;
    // 存储空间的相关数据
    private long availRAMSize = 0;
    private long totalRAMSize = 0;
    private long availROMSize = 0;
    private long totalROMSize = 0;

    private double avail_ram = 0;
    private double total_ram = 0;
    private double avail_rom = 0;
    private double total_rom = 0;

    private String cup_abi = "";
    private String package_name = "";
    private static String gpu_vendor = "";
    private static String gpu_renderer = "";
    private static String gpu_version = "";
    private String proxyHost = "";
    private String proxyPort = "";

    /**
     * 内部版本更新版本号
     */
    private String gameHotfixVersion = "0";

    private boolean agreeAuth = false;

    private DcServerNode dcServerNode;
    private GLSurfaceView mGlSurfaceView;

    /**
     * Returns the instance held by BasicEnvironment rather than a static of this class, so callers
     * share whatever object that environment built with the constructor below.
     */
    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    /**
     * Keeps only the application context, so the object does not pin the caller's activity.
     * Shared-preference reads and writes, APK channel parsing and GL context creation all run
     * here, on the calling thread.
     */
    public GspMetaInfo(Context context, DcServerNode dcServerNode) {
        this.context = context.getApplicationContext();
        game_version = SysUtils.getVersionName(this.context);
        game_versioncode = SysUtils.getVersionCode(this.context) + "";
        // Nothing in this class writes "session_id", so this stays whatever the stored value is.
        dcsession_id = HeSharedPreferences.getString(this.context, "session_id");
        installKey = HeSharedPreferences.getString(this.context, "installKey");
        // The install key is generated and persisted once. Only the construction that creates it
        // reports first-install 1; every later construction reads the stored key and keeps 0.
        if (TextUtils.isEmpty(installKey)) {
            // 1 为第一次安装
            is_first_installkey = 1;
            installKey = UUID.randomUUID().toString();
            HeSharedPreferences.put(this.context, "installKey", installKey);
        }
        bootTimeMillis = getBootTimesFromSystem();
        // Integer division drops fractional hours, and getRawOffset ignores daylight saving. A
        // +5:30 zone gives 19,800,000 / 3,600,000 = 5, and -3:30 gives -3.
        time_zone = TimeZone.getDefault().getRawOffset() / (3600 * 1000);
        this.dcServerNode = dcServerNode;
        // For the CN node the Android id comes only from the stored "deviceAndid" value, while
        // other nodes query UDIDUtils. initMetaUserInfo later overwrites it from UDIDUtils for
        // every node.
        if (dcServerNode != DcServerNode.CN) {
            androidId = UDIDUtils.getAndroidId(this.context);
        } else {
            androidId = HeSharedPreferences.getString(this.context, "deviceAndid");
        }
        // Channel text is tried from three sources in order, each only when the previous one gave
        // an empty string: APKUtils' V2 reader, ChannelReader's V2 reader, then the ZIP comment of
        // the installed APK. An exception in any of them skips the rest and leaves commentFields
        // empty.
        String[] commentFields = null;
        try {
            apkComment = APKUtils.getApkV2ChannelInfo(this.context);
            HeLog.d(String.format("[GspMetaInfo] DC APP Extra Info V2 : %s", apkComment));
            if (TextUtils.isEmpty(apkComment)) {
                apkComment = ChannelReader.getApkV2ChannelInfo(this.context);
                HeLog.d(String.format("[GspMetaInfo] DC APP Extra Info MT V2 : %s", apkComment));
            }
            if (TextUtils.isEmpty(apkComment)) {
                apkComment = SysUtils.getZipComment(this.context.getApplicationInfo().sourceDir, 2048);
                HeLog.d(String.format("[GspMetaInfo] DC APP Extra Info V1 : %s", apkComment));
            }
            if (!TextUtils.isEmpty(apkComment)) {
                commentFields = SysUtils.splitApkCommentFields(apkComment);
            }
        } catch (Exception e) {
            HeLog.e(TAG + "Ex:" + e.getMessage());
        }
        // Normalizing to an empty array lets the length checks below run without null checks. With
        // no fields, channelID is just the TT value and subPlatform and track_id stay null.
        if (commentFields == null) {
            commentFields = new String[]{};
        }
        // 从APK读取TT渠道号
        String ttChannelId = ChannelReader.getTTChannelID(this.context);
        channelID = ttChannelId;
        // 如果TT渠道号为空，且通过APK评论取到渠道号，则采用APK评论渠道
        if (commentFields.length > 0 && TextUtils.isEmpty(ttChannelId)) {
            channelID = commentFields[0];
        }
        if (commentFields.length > 2) {
            subPlatform = commentFields[2];
        }
        if (commentFields.length > 3) {
            track_id = commentFields[3];
        }
        package_name = SysUtils.getPackageName(context);
        gatherGlInfo();
        localPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_plat");
        localSubPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_subplat");
        // 当前平台号
        String rPlatForm = BasicEnvironment.getInstance().getDcPlatform();
        // On first run, or when the current platform differs from the stored one, the current
        // platform and this APK's sub-platform are stored. When the platform is unchanged, the
        // stored sub-platform replaces the one just parsed from the APK.
        if (TextUtils.isEmpty(localPlatform)) {
            HeSharedPreferences.put(this.context, "gsp_dc_plat", rPlatForm);
            HeSharedPreferences.put(this.context, "gsp_dc_subplat", subPlatform);
        } else {
            if (!rPlatForm.equals(localPlatform)) {
                HeSharedPreferences.put(this.context, "gsp_dc_plat", rPlatForm);
                HeSharedPreferences.put(this.context, "gsp_dc_subplat", subPlatform);
            } else {
                subPlatform = localSubPlatform;
            }
        }
        // Restores the value last saved by setGameHotfixVersion, defaulting to "0".
        gameHotfixVersion = HeSharedPreferences.getString(this.context, "gsp_game_hotfix_version", "0");
    }

    public String getGameVersion() {
        return game_version;
    }

    public String getGameVersionCode() {
        return game_versioncode;
    }

    public int getTimeZone() {
        return time_zone;
    }

    /**
     * A non-empty argument wins. Otherwise the URL follows the node chosen at construction, and
     * any node other than CN and TEST maps to OVERSEA. Until this runs, getDcServerNodeUrl returns
     * null.
     */
    public void setDcUrl(String DcUrl) {
        // 如果外部设置了当期的DCURL
        if (!TextUtils.isEmpty(DcUrl)) {
            dcServerNodeUrl = DcUrl;
        } else {
            // 如果未设置，则按照DCserverNode的的节点设置
            if (this.dcServerNode == DcServerNode.CN) {
                dcServerNodeUrl = DcServerNode.CN.getDcUrl();
            } else if (this.dcServerNode == DcServerNode.TEST) {
                dcServerNodeUrl = DcServerNode.TEST.getDcUrl();
            } else {
                dcServerNodeUrl = DcServerNode.OVERSEA.getDcUrl();
            }
        }
        // The "he_request_dc" flag is read on every call, so it must be stored before setDcUrl
        // runs. String.replace changes every "https" occurrence, so an https scheme becomes http.
        boolean isHttp = HeSharedPreferences.getBoolean(context, "he_request_dc");
        if (isHttp) {
            dcServerNodeUrl = dcServerNodeUrl.replace("https", "http");
            HeLog.d(TAG + "dcServerNodeUrl : " + dcServerNodeUrl);
        }
    }

    /**
     * A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     * Locale.US fixes the digits, and the device's default time zone applies.
     */
    public String getClientTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis());
    }

    public String getNatureDayTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis());
    }

    /**
     * Static, so the value written by the OAID callback in initOaid is seen through every
     * instance.
     */
    private static String oaid = "";

    /**
     * Falls back to the persisted "deviceOaid" only while the in-memory value is empty; once it is
     * non-empty it is never re-read. getAaid and getVaid below follow the same pattern.
     */
    public String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            oaid = HeSharedPreferences.getString(context, "deviceOaid");
        }

        return oaid;
    }

    public String getAaid() {
        if (TextUtils.isEmpty(aaid)) {
            aaid = HeSharedPreferences.getString(context, "deviceAaid");
        }
        return aaid;
    }

    public String getVaid() {
        if (TextUtils.isEmpty(vaid)) {
            vaid = HeSharedPreferences.getString(context, "deviceVaid");
        }
        return vaid;
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a missing stored value is returned as "" rather
     * than null.
     */
    public String getGaid() {
        if (TextUtils.isEmpty(gaid)) {
            gaid = HeSharedPreferences.getString(context, "deviceGaid");
        }
        return TextUtils.isEmpty(gaid) ? "" : gaid;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceModel() {
        return device_model;
    }

    public String getDevicePixel() {
        return device_pixel;
    }

    public String getDeviceBrand() {
        return device_brand;
    }

    public String getScreenSize() {
        return screen_size;
    }

    public String getOsVersion() {
        return os_version;
    }

    public boolean isCrack() {
        return is_crack;
    }

    public String getNetworkType() {
        return network_type;
    }

    /**
     * Lets callers replace the network type captured by initMetaUserInfo when connectivity
     * changes.
     */
    public void setNetworkType(String _network) {
        network_type = _network;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLang() {
        return lang;
    }

    public String getUserLocation() {
        return user_location;
    }

    public String getSessionUuid() {
        return dcsession_id;
    }

    // 支付打点的会话ID与游戏订单ID，未设置时为空
    private String gameSessionId = "";
    private String sdkSessionId = "";
    private String gameOrderId = "";

    public String getGameSessionId() {
        return gameSessionId;
    }

    public String getSdkSessionId() {
        return sdkSessionId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGspOaid() {
        return getOaid();
    }

    /**
     * Increments before reading, so the first call returns 1. The atomic counter gives concurrent
     * callers distinct numbers, and it starts again at 1 for each new instance.
     */
    public int getSeq_id() {
        return dcseq_id.incrementAndGet();
    }

    /**
     * May read false at first and turn true later, because the emulator check in initMetaUserInfo
     * reports through a callback.
     */
    public boolean isSimulator() {
        return is_simulator;
    }

    public String getBrowser() {
        return browser;
    }

    /**
     * Returns the TT channel id when that was non-empty, and only otherwise field 0 of the APK
     * comment.
     */
    public String getApkCommentChannelId() {
        return channelID;
    }

    public String getApkCommentTrackId() {
        return track_id;
    }

    /**
     * When the platform matched the stored one at construction, this is the stored sub-platform,
     * not the APK's field 2.
     */
    public String getApkCommentSubPlatform() {
        return subPlatform;
    }

    public String getInstallKey() {
        return installKey;
    }

    public DcServerNode getDcServerNode() {
        return this.dcServerNode;
    }

    public String getDcServerNodeUrl() {
        return dcServerNodeUrl;
    }

    public String getUsersessionId() {
        return usersession_id;
    }

    /**
     * Each call replaces the id with a new random UUID; before the first call the getter returns
     * "".
     */
    public void setUsersessionId() {
        this.usersession_id = UUID.randomUUID().toString();
    }

    public String getIp() {
        return ip;
    }

    /**
     * Subtracting time since boot (elapsedRealtime counts deep sleep too) from the wall clock
     * gives the wall-clock boot time. For example, 1,700,000 ms now minus 200,000 ms since boot
     * yields 1,500,000. Changing the system clock shifts the result.
     */
    private long getBootTimesFromSystem() {
        // 系统从开机到现在的毫秒时间（包括睡眠时间）
        long ai = android.os.SystemClock.elapsedRealtime();
        return System.currentTimeMillis() - ai;
    }

    public long getBootTimeMillis() {
        return bootTimeMillis;
    }

    public int getIsFirstInstallkey() {
        return this.is_first_installkey;
    }

    /**
     * 获取总内存
     */
    private void getRamInfo(Context context) {
        // Uses the static manager that initMetaUserInfo assigns just before calling this. Units
        // are decimal, so 4,000,000,000 bytes become 4.0.
        info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        totalRAMSize = info.totalMem;
        total_ram = totalRAMSize / 1000.0 / 1000.0 / 1000.0;
    }

    private static ActivityManager.MemoryInfo info;
    private static ActivityManager manager;

    /**
     * Re-queries free memory on each call once initMetaUserInfo has set manager; before that it
     * returns the last value, initially 0.
     */
    public double getAvailRamInfo() {
        if (manager != null) {
            info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            availRAMSize = info.availMem;
            avail_ram = availRAMSize / 1000.0 / 1000.0 / 1000.0;
        }
        return avail_ram;
    }

    /**
     * Static so getAvailRomInfo can query the same data partition after getRomInfo has created it.
     */
    private static StatFs statFs;

    /**
     * 获取总存储空间
     */
    private void getRomInfo(Context context) {
        // 获取数据目录
        File dataDir = Environment.getDataDirectory();
        // 获取StatFs对象
        statFs = new StatFs(dataDir.getPath());
        // 获取每个扇区的字节数
        long blockSize = statFs.getBlockSize();
        // 获取扇区的总数
        long blockCount = statFs.getBlockCount();
        // blockSize and blockCount are longs, so the product does not overflow int. For example,
        // 4096 × 15,000,000 = 61,440,000,000 bytes, which is 61.44 in total_rom.
        totalROMSize = blockCount * blockSize;
        total_rom = totalROMSize / 1000.0 / 1000.0 / 1000.0;
    }

    /**
     * Counts blocks available to apps. Before getRomInfo has run, it returns the last value,
     * initially 0.
     */
    public double getAvailRomInfo() {
        if (statFs != null) {
            long blockSize = statFs.getBlockSize();
            availROMSize = statFs.getAvailableBlocks() * blockSize;
            avail_rom = availROMSize / 1000.0 / 1000.0 / 1000.0;
        }
        return avail_rom;
    }

    /**
     * The four byte counts are filled only by the RAM and storage methods. Both available sizes
     * stay 0 until getAvailRamInfo or getAvailRomInfo runs after initMetaUserInfo.
     */
    public long getAvailRAMSize() {
        return availRAMSize;
    }

    public long getTotalRAMSize() {
        return totalRAMSize;
    }

    public long getAvailROMSize() {
        return availROMSize;
    }

    public long getTotalROMSize() {
        return totalROMSize;
    }

    public double getAvailRam() {
        return avail_ram;
    }

    public double getTotalRam() {
        return total_ram;
    }

    public double getAvailRom() {
        return avail_rom;
    }

    public double getTotalRom() {
        return total_rom;
    }

    /**
     * @return CPU型号
     */
    public String getDeviceCpu() {
        return device_cpu;
    }

    public String getPackageName() {
        return package_name;
    }

    public String getCupAbi() {
        return cup_abi;
    }

    /**
     * @return 获取gpu供应商
     */
    public String getGpuVendor() {
        return gpu_vendor;
    }

    /**
     * @return 是否为鸿蒙OS
     */
    public boolean isOhos() {
        // Depends on device_brand, so it returns false before initMetaUserInfo. The OS is
        // recognized when the Ability class loads through a class loader with no parent; any
        // Exception or Error, including a missing class, yields false.
        if (!isHuawei()) {
            return false;
        }
        boolean result = false;
        try {
            ClassLoader classLoader = Class.forName("ohos.aafwk.ability.Ability").getClassLoader();
            if (classLoader != null && classLoader.getParent() == null) {
                // 鸿蒙OS
                result = true;
            }
        } catch (Exception | Error e) {

        }
        return result;
    }

    /**
     * Invokes getVersion reflectively on a new instance. Any failure gives "", and a null return
     * becomes the text "null" through String.valueOf.
     */
    private String getOhOSVersion() {
        if (!isHuawei()) {
            return "";
        }
        String result = "";
        try {
            Method method;
            Class<?> version = Class.forName("ohos.system.version.SystemVersion");
            method = version.getDeclaredMethod("getVersion");
            result = String.valueOf(method.invoke(version.newInstance()));

        } catch (Exception | Error e) {

        }
        return result;
    }

    /**
     * The node decides which ids are requested: CN asks only for the OAID, TEST for both the GAID
     * and the OAID, and any other node only for the GAID. The values arrive later and are picked
     * up by the lazy getters.
     */
    public void initDeviceId() {
        if (this.dcServerNode == DcServerNode.CN) {
            Context context = BasicEnvironment.getInstance().getApplication();
            initOaid(context);
        } else if (this.dcServerNode == DcServerNode.TEST) {
            UDIDUtils.getGAdIdInThread(context);
            Context context = BasicEnvironment.getInstance().getApplication();
            initOaid(context);
        } else {
            UDIDUtils.getGAdIdInThread(context);
        }
    }

    /**
     * @return 获取gpu 名字
     */
    public String getGpuRenderer() {
        return gpu_renderer;
    }

    /**
     * Registers only on API 26 and above when MiitHelper is loadable; otherwise it logs and the
     * ids stay empty. Each callback persists its id before setting the field, and a new OAID also
     * triggers GspDcAgent's dcAdAttr.
     */
    private void initOaid(final Context context) {
        // OAID 仅支持安卓8及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasOaidSDK()) {
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.DeviceIdsUpdater() {
                @Override
                public void OnOaidAvalid(String id) {
                    HeLog.d(TAG + "获取设备ID " + id);
                    HeSharedPreferences.put(context, "deviceOaid", id);
                    oaid = id;
                    GspDcAgent.getInstance().dcAdAttr();
                }

                @Override
                public void OnVaidAvalid(String id) {
                    HeSharedPreferences.put(context, "deviceVaid", id);
                    vaid = id;
                }

                @Override
                public void OnAaidAvalid(String id) {
                    HeSharedPreferences.put(context, "deviceAaid", id);
                    aaid = id;
                }
            });
            miitHelper.registerDeviceIds(context);
        } else {
            HeLog.d("未引入OAID SDK或者机型设备不支持");
        }
    }

    /**
     * Turns an absent class into false instead of letting ClassNotFoundException escape.
     */
    private boolean hasOaidSDK() {
        try {
            Class.forName("com.misarel.hei.android.MiitHelper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return 获取gpu version
     */
    public String getGpuVersion() {
        return gpu_version;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Must run after construction and before the device getters are relied on; it re-reads every
     * identifier from storage and overwrites the constructor's androidId. Order inside matters:
     * cup_abi feeds the browser agent and the emulator gate, and manager must be set before
     * getRamInfo.
     */
    public void initMetaUserInfo() {
        androidId = UDIDUtils.getAndroidId(context);
        imei = UDIDUtils.getIMEI(context);
        oaid = HeSharedPreferences.getString(context, "deviceOaid");
        aaid = HeSharedPreferences.getString(context, "deviceAaid");
        vaid = HeSharedPreferences.getString(context, "deviceVaid");
        gaid = HeSharedPreferences.getString(context, "deviceGaid");
        device_model = android.os.Build.MODEL;
        device_brand = android.os.Build.BRAND;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Puts the longer side first whatever the orientation, so 1080×2340 and 2340×1080 both
        // give "2340*1080".
        if (height >= width)
            device_pixel = height + "*" + width;
        else
            device_pixel = width + "*" + height;
        screen_size = SysUtils.getClientSizeFromSystem(width, height, dm.densityDpi);
        cup_abi = Build.CPU_ABI;
        // Must run after device_brand is set above, because isOhos depends on it.
        os_version = isOhos() ? getOhOSVersion() : SysUtils.getOsVersion();
        is_crack = SysUtils.isRoot();
        network_type = NetworkUtils.getNetworkType(context);
        carrier = NetworkUtils.getOperatorType(context).toUpperCase();
        lang = Locale.getDefault().getLanguage();
        user_location = Locale.getDefault().getCountry();
        ip = NetworkUtils.getIpAddress(context);
        device_cpu = getCpuName();
        browser = SysUtils.getBrowserUserAgent(context, cup_abi);
        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        getRamInfo(context);
        getRomInfo(context);
        //获取代理
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 23, or with no default proxy, both fields stay "". The port is stored as text,
        // so 8080 becomes "8080".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ProxyInfo p = cm.getDefaultProxy();
            proxyHost = p != null ? p.getHost() : "";
            proxyPort = p != null ? p.getPort() + "" : "";
        }
        // Emulator detection is skipped, with a log line, when the cache directory lies under that
        // fixed sandbox data path.
        if (!context.getApplicationContext().getCacheDir().getAbsolutePath().startsWith("/data/data/com.meta.box")) {
            // Detection runs only when the primary ABI agrees with 64-bit support: arm64-v8a on a
            // device listing arm64-v8a, or armeabi-v7a on one that does not. Any other pairing,
            // such as x86 or armeabi-v7a on a 64-bit-capable device, logs and leaves is_simulator
            // false.
            if ((isCPUInfo64() && "arm64-v8a".equals(cup_abi)) || (!isCPUInfo64() && "armeabi-v7a".equals(cup_abi))) {
                // simulatorType 为空的时候才去判断
                simulatorType = HeSharedPreferences.getString(context, "gsp_dc_simulator");
                // After the first check the stored value is "true" or "false", so detection runs
                // once per install and a stored "false" keeps the default. On failure the current
                // value, normally false, is stored as well, so a failed check is not retried.
                if (TextUtils.isEmpty(simulatorType)) {
                    EmuCheckUtil.checkEmulatorFromCache(context.getApplicationContext(), new EmuCheckUtil.CheckEmulatorCallBack() {
                        @Override
                        public void onCheckSuccess(boolean isEmulator) {
                            HeLog.d(TAG + "模拟器识别完成：" + isEmulator);
                            is_simulator = isEmulator;
                            HeSharedPreferences.put(GspMetaInfo.this.context, "gsp_dc_simulator", is_simulator + "");
                        }

                        @Override
                        public void onCheckFaild() {
                            HeSharedPreferences.put(GspMetaInfo.this.context, "gsp_dc_simulator", is_simulator + "");
                        }
                    });
                } else if (!TextUtils.isEmpty(simulatorType) && "true".equals(simulatorType)) {
                    is_simulator = true;
                }
            } else {
                HeLog.d(TAG + "当前系统架构不统一");
            }
        } else {
            HeLog.d(TAG + "沙盒环境不判断模拟器");
        }
    }

    /**
     * glGetString needs a current GL context, so a 1×1 offscreen surface is made current on this
     * thread. The finally block releases the surface before the EglCore. If creation fails, the
     * static GPU strings keep their previous values, initially "".
     */
    private void gatherGlInfo() {
        EglCore eglCore = null;
        OffscreenSurface surface = null;
        try {
            // 创建离屏 EGL 环境 (OpenGL ES 2)，用于读取 GPU 信息
            eglCore = new EglCore(null, 2);
            surface = new OffscreenSurface(eglCore, 1, 1);
            surface.makeCurrent();
            gpu_renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            gpu_vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            gpu_version = GLES20.glGetString(GLES20.GL_VERSION);

        } catch (Exception e) {
            HeLog.e(TAG, "获取EGL异常", e);
        } finally {
            if (surface != null) {
                surface.release();
            }
            if (eglCore != null) {
                eglCore.release();
            }
        }
    }

    /**
     * Only the last line of /proc/cpuinfo is inspected. If it contains "Hardware", the text after
     * the first colon and its following whitespace is returned, so "Hardware : XYZ" gives "XYZ".
     * Otherwise, or when reading fails, Build.HARDWARE is returned.
     */
    public String getCpuName() {
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text;
            String lastCPUinfo = "";
            while ((text = br.readLine()) != null)
                lastCPUinfo = text;
            if (lastCPUinfo.contains("Hardware"))
                // 获取cpu型号
                return lastCPUinfo.split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return android.os.Build.HARDWARE;
    }

    /**
     * True only on API 21 and above when arm64-v8a appears anywhere in SUPPORTED_ABIS; older
     * devices always give false.
     */
    public boolean isCPUInfo64() {
        boolean is64 = false;
        //Android 5.0(API 21)以后才支持
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            String[] newCPUArchArr = android.os.Build.SUPPORTED_ABIS;
            for (int i = 0; i < newCPUArchArr.length; i++) {
                if ("arm64-v8a".equals(newCPUArchArr[i])) {
                    is64 = true;
                    break;
                }
            }
        }
        return is64;
    }

    /**
     * A case-insensitive match against exactly the two brand strings below. It returns false while
     * device_brand is still empty, that is, before initMetaUserInfo.
     */
    public boolean isHuawei() {
        if (TextUtils.isEmpty(device_brand))
            return false;
        if (device_brand.toLowerCase(Locale.US).equals("huawei") ||
                device_brand.toLowerCase(Locale.US).equals("honor"))
            return true;
        return false;
    }

    /**
     * Re-reads storage while the cached value is empty or "0", so a version saved through another
     * instance is picked up. Once a real value is cached, storage is not consulted again.
     */
    public String getGameHotfixVersion() {
        if (TextUtils.isEmpty(gameHotfixVersion) || gameHotfixVersion.equals("0")) {
            gameHotfixVersion = HeSharedPreferences.getString(context, "gsp_game_hotfix_version", "0");
        }
        return gameHotfixVersion;
    }

    /**
     * Empty or null input is stored as "0", which getGameHotfixVersion treats as unset.
     */
    public void setGameHotfixVersion(String hotUpdateVersion) {
        if (TextUtils.isEmpty(hotUpdateVersion))
            hotUpdateVersion = "0";
        gameHotfixVersion = hotUpdateVersion;
        HeSharedPreferences.put(context, "gsp_game_hotfix_version", hotUpdateVersion);
    }

    public int getDcVersion() {
        return 3;
    }
}
