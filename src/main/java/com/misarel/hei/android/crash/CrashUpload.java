/*
 * Installs xCrash so Java, native and ANR crashes are written to a cache folder, then uploads
 * those files to regional report endpoints that init picks from the server node and the test flag.
 * The crash callbacks never upload; they only pass the new file's name to ErrorLogHelper.
 * Uploading happens later, when logService runs on a thread pool and, on every fourth call, scans
 * the cache folder and the external files folder. Each file is posted with query parameters that
 * are either restored from a per-file HeKV entry or gathered live by getUpParams, and the file and
 * that entry are removed only after a 2xx response. init must run first, because the endpoints,
 * the cache path and the context are all set there.
 */
package com.misarel.hei.android.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.DateUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.HttpUtils;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.ThreadPoolUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import xcrash.ICrashCallback;
import xcrash.XCrash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; its static fields hold the chosen endpoints and the device values cached across
 * uploads.
 */
public class CrashUpload {

    private static final String CRASH_ROPORT_OVERSEA = "https://crashlog-global.example/crashreport.php";
    private static final String CRASH_ROPORT_CN = "https://crashlog-cn.example/crashreport.php";
    private static final String CRASH_ROPORT_TEST = "http://203.0.113.10/crashreport.php";
    private static final String TAG = "[CrashUpload] ";
    /**
     * Always written after the crash bytes in a report_v1 body, even when no game log or logcat
     * follows; it begins with a NUL character.
     */
    private static final String SDK_LOG_CENTER_SEPARATOR = "\0sdklogcenter";
    /**
     * Written only when logcat data exists, between the game log part and the logcat bytes.
     */
    private static final String HESDK_SEPARATOR = "\n\n\n/hesdk\n";
    /**
     * Limit passed when reading the game log for report_v1: 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private static final long GAME_LOG_MAX_BYTES = 5L * 1024L * 1024L;
    /**
     * Crash endpoint; stays empty until init picks the CN, overseas or test value.
     */
    private static String CRASH_ROPORT = "";

    private static final String LOG_SERVICE_OVERSEA = "https://crashlog-global.example/logservice.php";
    private static final String LOG_SERVICE_CN = "https://crashlog-cn.example/logservice.php";
    private static final String LOG_SERVICE_TEST = "http://203.0.113.10/logservice.php";
    private static final String REPORT_V1_OVERSEA = "https://crashlog-global.example/report_v1.php";
    private static final String REPORT_V1_CN = "https://crashlog-cn.example/report_v1.php";
    private static final String REPORT_V1_TEST = "http://203.0.113.10/report_v1.php";
    private static String LOG_SERVICE = "";
    private static String REPORT_V1 = "";
    /**
     * Starts empty, is read from preferences in init with the all-zeros default, and is reloaded
     * in getUpParams while it still equals that default.
     */
    private static String udid = "";
    /**
     * This and the next fields are filled lazily by getUpParams the first time each is empty, then
     * reused for every later upload.
     */
    private static String bundle_name = "";
    private static String hardwareModel = "";
    private static String osVersion = "";
    private static String version = "";
    private static String versionCode = "";
    private static String cpuabi = "";
    private static String cachePath = "";
    /**
     * Version name and code joined by '&' and passed to xCrash as the app version.
     */
    private String game_version = "";
    private static String lang = "";
    /**
     * Counts successful logService runs; uploads happen only when it is a multiple of 4.
     */
    private static int index = 0;
    private static String tombstonePath = "";

    /**
     * Read from HeSDKBaseInfo in init; only the exact value CN selects the CN endpoints, and
     * anything else, including null, selects the overseas ones.
     */
    private String gsp_dc_serverNode;
    /**
     * Read by CrashConfig to build every path, so those paths are empty before init.
     */
    private Context context;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static class CrashUploadHolder {
        private static final CrashUpload INSTANCE = new CrashUpload();
    }

    private CrashUpload() {
    }

    public static CrashUpload getInstance() {
        return CrashUploadHolder.INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must run before any upload: it sets the endpoints and the cache path that getUrl, buildUrl
     * and logService depend on, and then installs xCrash. Calling it again re-selects the
     * endpoints and runs XCrash.init again.
     */
    public void init(Context context) {
        // Falls back to the given context if no application context is returned.
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        // For example, version name 1.2.0 with code 120 gives 1.2.0&120.
        game_version = SysUtils.getVersionName(this.context) + "&" + SysUtils.getVersionCode(this.context);
        gsp_dc_serverNode = HeSDKBaseInfo.getInstance().getServerNode();
        if (!TextUtils.isEmpty(gsp_dc_serverNode) && gsp_dc_serverNode.equals("CN")) {
            CRASH_ROPORT = CRASH_ROPORT_CN;
            LOG_SERVICE = LOG_SERVICE_CN;
            REPORT_V1 = REPORT_V1_CN;
        } else {
            CRASH_ROPORT = CRASH_ROPORT_OVERSEA;
            LOG_SERVICE = LOG_SERVICE_OVERSEA;
            REPORT_V1 = REPORT_V1_OVERSEA;
        }
        // Test mode overrides the regional choice whatever the server node is.
        if (HeSDKBaseInfo.getInstance().isTestModule()) {
            CRASH_ROPORT = CRASH_ROPORT_TEST;
            LOG_SERVICE = LOG_SERVICE_TEST;
            REPORT_V1 = REPORT_V1_TEST;
        }
        // A crash host in the asset settings (ending with "/") wins over both choices above.
        String crashHost = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(this.context, "gsp_crash_host");
        if (!TextUtils.isEmpty(crashHost)) {
            CRASH_ROPORT = crashHost + "crashreport.php";
            LOG_SERVICE = crashHost + "logservice.php";
            REPORT_V1 = crashHost + "report_v1.php";
        }
        // Also creates the LogService cache folder; if no context were stored this would be empty,
        // and logService would then do nothing.
        cachePath = CrashConfig.getReportPath();

        // The default value marks the udid as not yet known, so getUpParams retries it on each
        // upload.
        udid = HeSharedPreferences.getString(this.context, "deviceAndid", "00000000000");
        HeLog.d("[CrashUpload] default udid:" + udid);

        XCrash.InitParameters initParameters = new XCrash.InitParameters();
        initParameters.setAppVersion(game_version);
        //enable rethrow to Java processor's default UncaughtExceptionHandler
        initParameters.setJavaRethrow(true);
        //set Java logcat count
        initParameters.setJavaLogCountMax(10);
        //set Java dump all threads whitelist
        initParameters.setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"});
        //set Java dump all threads coutnt max
        initParameters.setJavaDumpAllThreadsCountMax(10);
        //set Java callback
        initParameters.setJavaCallback(callback);
        //enable rethrow to Native processor's default signal handler
        initParameters.setNativeRethrow(true);
        //set Native logcat count
        initParameters.setNativeLogCountMax(50);
        //set Native dump all threads whitelist
        initParameters.setNativeDumpAllThreadsWhiteList(new String[]{"^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"});
        //set Native dump all threads count max
        initParameters.setNativeDumpAllThreadsCountMax(3);
        //set Native callback
        initParameters.setNativeCallback(callback);

        //设置ANR crash 的返回
        initParameters.setAnrRethrow(true);
        //set ANR log count
        initParameters.setAnrLogCountMax(50);
        //set ANR callback
        initParameters.setAnrCallback(callback);
        //set ANR fast callback
        initParameters.setAnrFastCallback(anrFastCallback);

        initParameters.setPlaceholderCountMax(3);
        initParameters.setPlaceholderSizeKb(128);
        //set log path
        initParameters.setLogDir(cachePath);
        //set log file maintain delay
        initParameters.setLogFileMaintainDelayMs(10);
        //initialize xCrash
        HeLog.d("[CrashUpload] xCrash SDK init: start" + CrashConfig.getReportPath());
        // The result is only logged; the endpoints stay set, so files already on disk can still be
        // uploaded.
        int initResult = XCrash.init(this.context, initParameters);
        HeLog.d("[CrashUpload] xCrash SDK init: end, result: " + initResult);

    }

    /**
     * Shared by Java, native and ANR crashes. It uploads nothing; it only hands the crash file's
     * name to ErrorLogHelper, and a missing file is ignored.
     */
    ICrashCallback callback =new ICrashCallback() {
        @Override
        public void onCrash(String logPath, String emergency) {
            HeLog.d("[CrashUpload] crash log path: " + (logPath != null ? logPath : "(null)"));
            if (!FileUtils.cacheIsExists(logPath)) {
                return;
            }
            File file = new File(logPath);
            ErrorLogHelper.getInstance().writeLogTemp(file.getName());
        }
    };

    /**
     * Flushes ErrorLogHelper's cache first, even when no log path is given, and then records the
     * file name in the same way as the main callback.
     */
    ICrashCallback anrFastCallback = new ICrashCallback() {
        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            HeLog.d("[CrashUpload] anrFastCallback is called, logPath: " + (logPath != null ? logPath : "(null)"));
            ErrorLogHelper.getInstance().writeCache();
            if (TextUtils.isEmpty(logPath)) {
                return;
            }
            if (!FileUtils.cacheIsExists(logPath)) {
                return;
            }
            File file = new File(logPath);
            ErrorLogHelper.getInstance().writeLogTemp(file.getName());

        }
    };

    /**
     * Builds the query parameters for a file that has no saved per-file entry. Device fields are
     * computed once and cached in static fields, while user, platform, hotfix version, session and
     * client time are read fresh on every call. Empty values are still put in the map and are
     * dropped later by buildUrl.
     */
    public Map<String, String> getUpParams() {
        // While udid still holds the default, reload it from preferences and, once privacy consent
        // is given, replace it with the Android ID.
        if (TextUtils.equals(udid, "00000000000")) {
            udid = HeSharedPreferences.getString(context, "deviceAndid", "00000000000");
            if (HeSDKBaseInfo.getInstance().isAgreePrivacyPolicy()) {
                udid = UDIDUtils.getAndroidId(context);
            }
        }

        if (TextUtils.isEmpty(bundle_name)) {
            bundle_name = SysUtils.getPackageName(context);
        }

        if (TextUtils.isEmpty(cpuabi)) {
            cpuabi = Build.CPU_ABI;
        }

        if (TextUtils.isEmpty(lang)) {
            lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        }

        if (TextUtils.isEmpty(hardwareModel)) {
            hardwareModel = SysUtils.getPhoneVersion();
        }

        if (TextUtils.isEmpty(osVersion)) {
            osVersion = SysUtils.getOsVersion();
        }

        if (TextUtils.isEmpty(version)) {
            version = SysUtils.getVersionName(context);
        }

        if (TextUtils.isEmpty(versionCode)) {
            versionCode = String.valueOf(SysUtils.getVersionCode(context));
        }


        Map<String, String> params = new HashMap<>();
        params.put("bundle_name", bundle_name);
        params.put("cpuabi", cpuabi);
        params.put("lang", lang);
        params.put("udid", udid);
        // The IP is added only with consent, only when HeSDKBaseInfo has no address yet, and only
        // when the device is connected.
        if (HeSDKBaseInfo.getInstance().isAgreePrivacyPolicy() && TextUtils.isEmpty(HeSDKBaseInfo.getInstance().getIpAddress())) {
            if (NetworkUtils.isConnect(context)) {
                params.put("ip", NetworkUtils.getIpAddress(context));
            }
        }
        params.put("hardwareModel", hardwareModel);
        params.put("osVersion", osVersion);
        params.put("os", "android");
        params.put("platform", HeSDKBaseInfo.getInstance().getDcPlatform());
        params.put("uid", HeSDKBaseInfo.getInstance().getUserId());
        params.put("version", version);
        params.put("gameHotfixVersion", HeSDKBaseInfo.getInstance().getGameHotfixVersion(context));
        params.put("versionCode", versionCode);
        params.put("sessionId", HeKV.getInstance().getString("session_id"));

        // other is a JSON string holding client_time; on a JSONException it is left out and the
        // rest of the map is still returned.
        JSONObject other = new JSONObject();
        try {
            other.put("client_time", DateUtils.getClientTime());
            params.put("other", other.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Returns the parameters stored under the crash file's name, so a file uploaded later carries
     * the values saved for it. It returns null when the entry is missing, empty or unparsable,
     * which makes buildUrl fall back to getUpParams.
     */
    public Map<String, String> getUpParamsByKV(String kvKey) {
        String value = HeKV.getInstance().getString(kvKey);
        boolean isExists = !TextUtils.isEmpty(value);
        HeLog.d("[CrashUpload]  getUpParamsByKV ： " + kvKey + "  isExists: " + isExists);
        if (!isExists) {
            return null;
        }
        try {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, String> keyMap = (Map<String, String>) JsonUtils.fromJson(value, type);
            HeLog.d("[CrashUpload]  getUpParamsByKV ： " + "Key:" + kvKey + ", value: " + value);
            return keyMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads the finished crash files in PATH and skips names ending in clean.xcrash, temp or
     * .logcat; logcat files travel inside report_v1 bodies instead. It is synchronized on the
     * singleton, so it never runs at the same time as uploadCrashFile2.
     */
    public synchronized void uploadCrashFile(String PATH) {
        if (TextUtils.isEmpty(PATH)) {
            HeLog.d("[CrashUpload]  uploadCrashFile  PATH is null");
            return;
        }
        Context firstUseContext = CrashUpload.getInstance().getContext();
        if (!NetworkUtils.isConnect(firstUseContext)) {
            return;
        }

        File file = new File(PATH);
        if (!file.exists()) {
            HeLog.d("[CrashUpload]  上传文件夹不存在");
            return;
        }
        File[] files = file.listFiles();
        List<File> filesNames = new ArrayList<>();
        // listFiles returns null for a non-directory or on an I/O error, and that case counts as
        // zero files.
        int len = files != null ? files.length : 0;
        for (int i = 0; i < len; i++) {
            String fileName = files[i].getName();
            if (!fileName.endsWith("clean.xcrash") && !fileName.endsWith("temp") && !fileName.endsWith(".logcat")) {
                HeLog.d("[CrashUpload] 准备上传的文件 uploadCrashFile ： " + fileName);
                filesNames.add(files[i]);
            }
        }

        if (filesNames.size() == 0) {
            HeLog.d("[CrashUpload] 当前无待上传文件 ");
            return;
        }
        HeLog.d("[CrashUpload] 开始上传文件   待上传文件数量 ： " + filesNames.size());
        if (filesNames.size() > 0) {
            //第一个文件上传成功后才继续上传其余文件
            if (sendData(filesNames.get(0))) {
                if (filesNames.size() > 1) {
                    for (int i = 1; i < filesNames.size(); i++) {
                        HeLog.d("[CrashUpload] 开始上传文件 uploadCrashFile 待上传文件 ： " + filesNames.get(i).getName());
                        // Failures here are ignored; unsent files stay on disk for the next pass.
                        sendData(filesNames.get(i));
                    }
                }
            }
        }
    }


    /**
     * Uploads the files whose names start with tombstone from the app's external files folder.
     * Each one is sent on its own, without the first-file gate that uploadCrashFile uses.
     */
    public synchronized void uploadCrashFile2() {
        File file = CrashUpload.getInstance().getContext().getExternalFilesDir(null);
        Context firstUseContext = CrashUpload.getInstance().getContext();
        if (!NetworkUtils.isConnect(firstUseContext)) {
            return;
        }

        if (file == null || !file.exists()) {
            HeLog.d("[CrashUpload]  getExternalFilesDir 上传文件夹不存在");
            return;
        }
        File[] files = file.listFiles();
        List<File> filesNames = new ArrayList<>();
        int len = files != null ? files.length : 0;
        for (int i = 0; i < len; i++) {
            String fileName = files[i].getName();
            if (fileName.startsWith("tombstone")) {
                filesNames.add(files[i]);
            }
        }

        if (filesNames.size() == 0) {
            HeLog.d("[CrashUpload] 当前无待上传文件 getExternalFilesDir");
            return;
        }
        HeLog.d("[CrashUpload] 开始上传文件   getExternalFilesDir 待上传文件数量 ： " + filesNames.size());
        for (int i = 0; i < filesNames.size(); i++) {
            HeLog.d("[CrashUpload] 开始上传文件 uploadCrashFile2 待上传文件 ： " + filesNames.get(i).getName());
            // A tombstone name that ends in neither .log nor crash is sent by buildUrl as
            // ANDROID_CC_ followed by the current time.
            sendData(filesNames.get(i));
        }
    }

    /**
     * Each call queues work on the pool: it flushes ErrorLogHelper's cache and, when index is 0,
     * 4, 8 and so on, scans both upload locations. It does nothing if init produced no cache path.
     * An exception is caught and logged, and index is not advanced in that case.
     */
    public void logService() {
        if (!TextUtils.isEmpty(cachePath)) {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HeLog.d("[CrashUpload]  startLogService  " + index);
                    try {
                        ErrorLogHelper.getInstance().writeCache();
                        if (index % 4 == 0) {
                            CrashUpload.getInstance().uploadCrashFile(CrashConfig.getReportPath());
                            CrashUpload.getInstance().uploadCrashFile2();
                        }
                        index++;
                    } catch (Exception e) {
                        HeLog.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Uploads one file and returns true only when the server answered 2xx and the file was
     * deleted. Native and ANR crashes go through report_v1 when a game log or a logcat is found;
     * otherwise, and for all other files, the raw bytes are posted to the crash or log-service
     * endpoint. Any exception gives false and leaves the file for a retry.
     */
    private boolean sendData(File file) {
        String fileName = file.getName();
        try {
            if (isReportV1Crash(file)) {
                ReportLogFiles reportLogFiles = getReportLogFiles(file);
                if (reportLogFiles.hasReportV1Log()) {
                    return sendReportV1Data(file, reportLogFiles);
                }
            }

            String url = getUrl(fileName);
            byte[] data = FileUtils.readFileToBytes(file);
            if (data != null) {
                int httpStatus = HttpUtils.byteFromPost(url, data);
                if (httpStatus >= 200 && httpStatus < 300) {
                    // If the delete fails, the upload has still reached the server, but false is
                    // returned, so the file is sent again on the next pass and its KV entry is
                    // kept.
                    if (file.delete()) {
                        deleteTempKv(fileName);
                        HeLog.d(fileName + " 上传成功,文件已被删除！");
                        return true;
                    } else {
                        HeLog.d(fileName + " 文件删除失败！");
                    }
                }
            } else {
                HeLog.d(fileName + " 文件不存在！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Combined upload for native and ANR crashes. Only the crash file's deletion decides success.
     * The game log is deleted only when it is the SDK's own game.log and never when it is an
     * Unreal log, while the logcat is always removed after a success.
     */
    private boolean sendReportV1Data(File crashFile, ReportLogFiles reportLogFiles) {
        String crashFileName = crashFile.getName();
        String url = getReportV1Url(crashFileName);
        try {
            byte[] data = buildReportV1Content(crashFile, reportLogFiles.gameLogFile, reportLogFiles.logcatFile);
            if (data != null) {
                int httpStatus = HttpUtils.byteFromPost(url, data);
                if (httpStatus >= 200 && httpStatus < 300) {
                    if (crashFile.delete()) {
                        deleteTempKv(crashFileName);
                        if (reportLogFiles.deleteGameLog) {
                            deleteReportFile(reportLogFiles.gameLogFile);
                        }
                        deleteReportFile(reportLogFiles.logcatFile);
                        HeLog.d(crashFileName + " report_v1 上传成功,文件已被删除！");
                        return true;
                    } else {
                        HeLog.d(crashFileName + " 文件删除失败！");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HeLog.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Body layout: the crash bytes, the log-center separator, the game log if there is one, and
     * then the hesdk separator and the logcat only if a logcat exists. For example, a 10-byte
     * crash file, no game log and a 2,000-byte logcat give 10 + 13 + 10 + 2,000 = 2,033 bytes.
     */
    private byte[] buildReportV1Content(File crashFile, File gameLogFile, File logcatFile) throws IOException {
        byte[] crashData = FileUtils.readFileToBytes(crashFile);
        if (crashData == null) {
            return null;
        }
        byte[] gameLogData = null;
        // Re-validated at read time, so a file that has vanished or become empty is simply left
        // out of the body.
        File validGameLogFile = getValidFile(gameLogFile);
        if (validGameLogFile != null) {
            gameLogData = FileUtils.readFileTailToBytes(validGameLogFile, GAME_LOG_MAX_BYTES);
        }
        byte[] logcatData = null;
        File validLogcatFile = getValidFile(logcatFile);
        if (validLogcatFile != null) {
            logcatData = FileUtils.readFileToBytes(validLogcatFile);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(crashData);
        outputStream.write(SDK_LOG_CENTER_SEPARATOR.getBytes(StandardCharsets.UTF_8));
        if (gameLogData != null) {
            outputStream.write(gameLogData);
        }
        if (logcatData != null) {
            outputStream.write(HESDK_SEPARATOR.getBytes(StandardCharsets.UTF_8));
            outputStream.write(logcatData);
        }
        return outputStream.toByteArray();
    }

    /**
     * Prefers the newest Unreal log. Only when none exists does it fall back to the SDK's
     * game.log, and only that fallback is marked for deletion after the upload.
     */
    private ReportLogFiles getReportLogFiles(File crashFile) {
        ReportLogFiles reportLogFiles = new ReportLogFiles();
        reportLogFiles.gameLogFile = findUnrealLatestLogFile();
        if (reportLogFiles.gameLogFile == null) {
            reportLogFiles.gameLogFile = getValidFile(new File(CrashConfig.getCrashReportGameLogPath()));
            reportLogFiles.deleteGameLog = reportLogFiles.gameLogFile != null;
        }
        reportLogFiles.logcatFile = findLogcatFile(crashFile);
        return reportLogFiles;
    }

    /**
     * Walks UnrealGame/<dir>/<dir>/Saved/Logs and keeps the non-empty .log file with the latest
     * modification time across all of them; it returns null when nothing matches.
     */
    private File findUnrealLatestLogFile() {
        String path = CrashConfig.getUnrealGamePath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File rootDir = new File(path);
        File[] rootDayDirs = rootDir.listFiles();
        if (rootDayDirs == null) {
            return null;
        }
        File latestFile = null;
        for (File rootDayDir : rootDayDirs) {
            if (rootDayDir == null || !rootDayDir.isDirectory()) {
                continue;
            }
            File[] packageDirs = rootDayDir.listFiles();
            if (packageDirs == null) {
                continue;
            }
            for (File packageDir : packageDirs) {
                if (packageDir == null || !packageDir.isDirectory()) {
                    continue;
                }
                File logDir = new File(new File(packageDir, "Saved"), "Logs");
                latestFile = findLatestLogFile(logDir, latestFile);
            }
        }
        return latestFile;
    }

    /**
     * Folds this folder's logs into currentLatest. When two times are equal, the file seen earlier
     * wins because the comparison is strict.
     */
    private File findLatestLogFile(File logDir, File currentLatest) {
        if (logDir == null || !logDir.exists() || !logDir.isDirectory()) {
            return currentLatest;
        }
        File[] files = logDir.listFiles();
        if (files == null) {
            return currentLatest;
        }
        File latest = currentLatest;
        for (File file : files) {
            if (getValidFile(file) == null || !file.getName().endsWith(".log")) {
                continue;
            }
            if (latest == null || file.lastModified() > latest.lastModified()) {
                latest = file;
            }
        }
        return latest;
    }

    /**
     * Pairs a crash with its logcat by swapping the suffix in the same folder, for example
     * x.native.xcrash gives x.native.logcat. Java and other crashes have no paired logcat.
     */
    private File findLogcatFile(File crashFile) {
        String fileName = crashFile.getName();
        String logcatFileName = null;
        if (fileName.endsWith(".native.xcrash")) {
            logcatFileName = fileName.replace(".native.xcrash", ".native.logcat");
        } else if (fileName.endsWith(".anr.xcrash")) {
            logcatFileName = fileName.replace(".anr.xcrash", ".anr.logcat");
        }
        if (TextUtils.isEmpty(logcatFileName)) {
            return null;
        }
        return getValidFile(new File(crashFile.getParentFile(), logcatFileName));
    }

    private boolean isReportV1Crash(File crashFile) {
        String fileName = crashFile.getName();
        return fileName.endsWith(".native.xcrash") || fileName.endsWith(".anr.xcrash");
    }

    /**
     * Returns the file only if it exists, is a regular file and is not empty, and null otherwise,
     * so callers treat empty logs as absent.
     */
    private File getValidFile(File file) {
        if (file == null || !file.exists() || !file.isFile() || file.length() <= 0) {
            return null;
        }
        return file;
    }

    /**
     * A failure is only logged; it does not change the upload result.
     */
    private void deleteReportFile(File file) {
        if (!FileUtils.deleteQuietly(file)) {
            HeLog.d("[CrashUpload]  删除日志文件失败: " + file.getAbsolutePath());
        }
    }

    /**
     * The logs attached to one report_v1 upload; deleteGameLog marks a game log that belongs to
     * the SDK.
     */
    private static class ReportLogFiles {
        File gameLogFile;
        File logcatFile;
        boolean deleteGameLog;

        boolean hasReportV1Log() {
            return gameLogFile != null || logcatFile != null;
        }
    }

    /**
     * Files ending in .log go to the log service; everything else, including tombstones and game
     * or Java crashes, goes to the crash endpoint.
     */
    private String getUrl(String fileName) {
        String url = CRASH_ROPORT;
        if (fileName.endsWith(".log")) {
            url = LOG_SERVICE;
        }
        return buildUrl(url, fileName);
    }

    private String getReportV1Url(String fileName) {
        return buildUrl(REPORT_V1, fileName);
    }

    /**
     * Builds the upload URL. The file value is a server-side name derived from the local one and
     * is not URL-encoded, while the other parameters that follow it are encoded.
     */
    private String buildUrl(String baseUrl, String fileName) {
        long t = System.currentTimeMillis();
        String newFileName = t + "";
        String cc = "ANDROID_CC_";
        if (fileName.endsWith(".log")) {
            newFileName = fileName;
        } else if (fileName.endsWith("crash")) {
            String[] fileStrs = fileName.split("_");
            // A name ending in crash that matches none of the branches below is sent with an empty
            // file value.
            newFileName = "";
            // Game crashes keep their name, with the last part turned into seconds, for example
            // a_5000000000000.game.crash gives a_5000000000.crash. If the last part is not
            // numeric, the parse fails and only .game is dropped, so a_b.game.crash gives
            // a_b.crash.
            if (fileName.endsWith(".game.crash")) {
                try {
                    String replacedFileName = fileName.replace(".game.crash", "");
                    String[] stringJavaArr = replacedFileName.split("_");
                    long correctedTime = Long.parseLong(stringJavaArr[stringJavaArr.length - 1]);
                    // millisecond timestamps are converted to seconds
                    if (correctedTime > 1000000000000L) {
                        correctedTime = correctedTime / 1000;
                    }
                    stringJavaArr[stringJavaArr.length - 1] = String.valueOf(correctedTime);
                    newFileName = String.join("_", stringJavaArr) + ".crash";
                } catch (Exception e) {
                    newFileName = fileName.replace(".game", "");
                }
            } else if (fileName.endsWith(".java.xcrash")) {
                // fileStrs[1] is the text between the first and second underscores, for example
                // p_q_r.java.xcrash gives ANDROID_JAVA_q.crash.
                newFileName = "ANDROID_JAVA_" + fileStrs[1] + ".crash";
            } else if (fileName.endsWith(".native.xcrash") || fileName.endsWith(".anr.xcrash")) {
                // Native and ANR crashes share the ANDROID_CC_ prefix and take the second
                // underscore-separated part in the same way.
                newFileName = cc + fileStrs[1] + ".crash";
            }
        } else {
            newFileName = cc + t + ".crash";
        }

        StringBuilder sb = new StringBuilder();

        boolean first = true;
        // Parameters saved under the local file name take priority over live ones, and entries
        // with empty values are skipped entirely.
        Map<String, String> params = getUpParamsByKV(fileName);
        if (params == null) {
            HeLog.d("[CrashUpload]  getUpParams file: " + fileName);
            params = getUpParams();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (!first) {
                sb.append("&");
            }
            try {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            first = false;
        }

        // When every parameter is empty, sb is empty and the URL ends with a trailing &.
        String url = baseUrl + "?" + "file" + "=" + newFileName + "&" + sb.toString();
        HeLog.d("[CrashUpload]  上传文件url ： " + url);
        return url;
    }

    /**
     * Drops the per-file parameter entry after a successful upload; a missing key is left alone.
     */
    private void deleteTempKv(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        if (HeKV.getInstance().contains(fileName)) {
            HeKV.getInstance().remove(fileName);
        }
    }

}
