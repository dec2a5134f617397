/*
 * Collects non-fatal errors and crashes in memory, counts repeats of the same message, and writes
 * them as report files under the crash report directory. Each written file's upload parameters are
 * stored in the key-value store under the file name. Errors build up in errorCacheMap until ten
 * distinct messages exist, then all of them go into one ".log" file. C# crashes build up in
 * crashCacheMap the same way, while any other crash type first flushes pending errors and is then
 * written at once to its own ".game.crash" file. writeCache forces both maps to disk, and a
 * separate path appends game log text to a size-capped file.
 */
package com.misarel.hei.android.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.SysUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ErrorLogHelper {

    private static final String TAG = "[ErrorLogHelper] ";
    /**
     * Keyed by message text; each value pairs a repeat counter with the info map built by
     * putOrIncrement, holding value, type, logType and the epoch second of the first occurrence.
     */
    private final ConcurrentHashMap<String, Pair<AtomicInteger, Map<String, String>>> errorCacheMap = new ConcurrentHashMap<>();
    /**
     * Same layout, but keyed by the C# stack trace, with the info map's value holding the crash
     * log content.
     */
    private final ConcurrentHashMap<String, Pair<AtomicInteger, Map<String, String>>> crashCacheMap = new ConcurrentHashMap<>();
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; after each append the crash report log is cut back to its
     * last this many bytes.
     */
    private static final long CRASH_REPORT_LOG_MAX_BYTES = 5 * 1024 * 1024;
    private static final String CRASH_REPORT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String CRASH_REPORT_META_INFO = "HESDK_META_INFO";

    private ErrorLogHelper() {
    }

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class, and
     * JVM class initialization makes that creation thread-safe.
     */
    private static class ErrorLogHandler {
        private static ErrorLogHelper instance = new ErrorLogHelper();
    }

    public static ErrorLogHelper getInstance() {
        return ErrorLogHandler.instance;
    }


    public void saveErrorLog(String msg, Throwable t) {
        // A null throwable becomes an empty stack trace, and the log type is always "java" on this
        // path.
        saveErrorLog(msg, t != null ? Log.getStackTraceString(t) : "", "java");
    }

    public void saveErrorLog(String msg, String errorMsg, String logType) {
        saveErrorLog(msg, errorMsg, logType, "ERROR");
    }

    public void saveErrorLog(String msg, String errorMsg, String logType, String level) {
        // 计数累加
        putOrIncrement(errorCacheMap, msg, errorMsg, logType, level);

        // The threshold counts distinct messages, not calls: ten calls with the same message leave
        // size 1, so nothing is flushed.
        if (errorCacheMap.size() >= 10) {
            flushErrorCacheMap();
        } else {
            HeLog.d(TAG, "cache map size " + errorCacheMap.size());
        }
    }

    private synchronized void flushErrorCacheMap() {
        if (errorCacheMap.isEmpty()) {
            HeLog.d(TAG + " 内存中暂无 errorLog");
            return;
        }
        if (TextUtils.isEmpty(CrashConfig.getReportPath())) {
            return;
        }
        HeLog.d(TAG, "flush error map " + errorCacheMap.size());
        // The name is the current epoch second, for example 1700000000.log, and it is also the key
        // under which writeLogTemp stores the upload parameters.
        String fileName = (System.currentTimeMillis() / 1000) + ".log";
        HeLog.d(TAG + " fileName：" + fileName);
        String logPath = CrashConfig.getReportPath() + "/" + fileName;
        StringBuffer logBuffer = new StringBuffer();

        for (Map.Entry<String, Pair<AtomicInteger, Map<String, String>>> entry : errorCacheMap.entrySet()) {
            try {
                HeLog.d(TAG, "counterCacheMap key = " + entry.getKey() + " value = " + entry.getValue());
                JSONObject body = new JSONObject();
                String msg = entry.getKey();
                Pair<AtomicInteger, Map<String, String>> pairs = entry.getValue();
                Map<String, String> infoMap = pairs.second;
                body.put("content", msg);
                body.put("stacktrace", infoMap.get("value"));
                // The count is the total number of times this message was saved since the last
                // flush.
                body.put("count", pairs.first);

                StringBuffer msgBuffer = new StringBuffer();
                String time = infoMap.get("time");
                String logType = infoMap.get("type");
                // The "logType" entry holds the level passed to saveErrorLog and "type" holds the
                // log type, so a record begins like "1700000000 [java|ERROR]:".
                String level = infoMap.get("logType").toUpperCase(Locale.US);
                msgBuffer.append(time).append(" [").append(logType).append("|").append(level).append("]:");
                msgBuffer.append(body);

                HeLog.d(TAG + " 当前body信息：" + msgBuffer);
                // A NUL character ends each record, so several JSON records in one file can be
                // split apart.
                msgBuffer.append('\0');
                logBuffer.append(msgBuffer);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 清除缓存
        errorCacheMap.clear();

        // 把错误信息写入文件保存
        FileUtils.appendFilesToCache(logBuffer.toString(), logPath);
        // 缓存这次上传信息
        writeLogTemp(fileName);

    }

    /**
     * If no report path is configured, this returns without flushing, and cached entries stay in
     * memory.
     */
    public synchronized void writeCache() {
        if (TextUtils.isEmpty(CrashConfig.getReportPath())) {
            return;
        }
        flushErrorCacheMap();
        flushCrashCacheMap();
    }

    /**
     * A count of 0 means no "count" parameter is added; crash files that came from the C# cache
     * pass their repeat total.
     */
    private synchronized void writeLogTemp(String fileName, int count) {
        Map<String, String> params = CrashUpload.getInstance().getUpParams();
        if (count != 0) {
            params.put("count", String.valueOf(count));
        }
        HeLog.d(TAG + " writeLogTemp 将缓存 ： " + fileName + "  params : " + JsonUtils.toJson(params));
        // Keyed by the report file name, so the upload parameters can be found from the file that
        // was written.
        HeKV.getInstance().put(fileName, JsonUtils.toJson(params));
    }

    public synchronized void writeLogTemp(String fileName) {
        writeLogTemp(fileName, 0);
    }

    /**
     * Returns true only when the append succeeded and the trim reported success; an empty log or
     * an unset path returns false without writing anything.
     */
    public synchronized boolean saveLogsForCrashReport(String log) {
        if (TextUtils.isEmpty(log)) {
            HeLog.d(TAG, "logMsg empty");
            return false;
        }

        String logPath = CrashConfig.getCrashReportGameLogPath();
        if (TextUtils.isEmpty(logPath)) {
            HeLog.d(TAG, "logPath empty");
            return false;
        }

        File logFile = new File(logPath);
        String content = buildCrashReportLogContent(log);
        if (!FileUtils.appendFilesToCache(content, logPath)) {
            return false;
        }

        try {
            // Trimming keeps the tail, so the newest appended entries survive once the file passes
            // the size cap.
            return FileUtils.trimFileToTail(logFile, CRASH_REPORT_LOG_MAX_BYTES);
        } catch (Exception e) {
            HeLog.e(TAG, "trim crash report log error", e);
            return false;
        }
    }

    private String buildCrashReportLogContent(String log) {
        Context context = CrashUpload.getInstance().getContext();
        String packageName = context == null ? "unknown" : SysUtils.getPackageName(context);
        String versionName = context == null ? "unknown" : SysUtils.getVersionName(context);
        String time = new SimpleDateFormat(CRASH_REPORT_TIME_FORMAT, Locale.US).format(new Date());
        String header = CRASH_REPORT_META_INFO + "<" + packageName + "||" + versionName + ">";
        // For log "x", this produces "logContent = x", then a line such as "[2024-01-01 00:00:00]
        // HESDK_META_INFO<pkg||1.0>".
        return "logContent = " + log + "\n[" + time + "] " + header + "\n";
    }

    /**
     * Takes the crash text and stack joined by a "stack traceback:" line (SdkClient.saveCrashInfo)
     * and splits them again, so the cache key stays the stack alone.
     */
    public void saveCrashMsg(String crashMsg, String errorType) {
        int index = crashMsg.indexOf("\nstack traceback:\n");
        if (index < 0) {
            saveCrashMsg(crashMsg, "", errorType);
        } else {
            saveCrashMsg(crashMsg.substring(0, index), crashMsg.substring(index + "\nstack traceback:\n".length()), errorType);
        }
    }

    public void saveCrashMsg(String logContent, String stacktraceMsg, String errorType) {
        HeLog.d(TAG + "saveCrashInfo msg : " + stacktraceMsg);
        if (TextUtils.isEmpty(CrashConfig.getReportPath())) {
            return;
        }

        // Only "CSHARP" crashes are counted and batched; every other type is written to disk
        // straight away.
        if ("CSHARP".equals(errorType)) {
            // 计数累加
            putOrIncrement(crashCacheMap, stacktraceMsg, logContent, errorType, "");

            if (crashCacheMap.size() >= 10) {
                flushCrashCacheMap();
            } else {
                HeLog.d(TAG, "crash cache map size " + crashCacheMap.size());
            }
        } else {
            // Pending errors are written first, so the errors recorded before this crash reach
            // disk along with it.
            getInstance().flushErrorCacheMap();
            // 记录crash
            writeCrashInfo(logContent, stacktraceMsg, errorType, 0, (System.currentTimeMillis() / 1000));
        }

    }

    private synchronized void flushCrashCacheMap() {
        if (crashCacheMap.isEmpty()) {
            HeLog.d(TAG + " 内存中暂无 crashLog");
            return;
        }
        HeLog.d(TAG, "flush crash map " + crashCacheMap.size());

        for (Map.Entry<String, Pair<AtomicInteger, Map<String, String>>> entry : crashCacheMap.entrySet()) {
            try {
                String msg = entry.getKey();
                Pair<AtomicInteger, Map<String, String>> pairs = entry.getValue();
                AtomicInteger counter = pairs.first;
                Map<String, String> infoMap = pairs.second;
                String logContent = infoMap.get("value");
                String errorType = infoMap.get("type");
                // putOrIncrement stored the time as epoch seconds in text form; if parsing fails,
                // the catch skips only this entry.
                long time = Long.parseLong(infoMap.get("time"));

                // The file is named by the time of the first occurrence, and the counter is passed
                // on as the repeat total.
                writeCrashInfo(logContent, msg, errorType, counter.get(), time);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        crashCacheMap.clear();
    }

    private void writeCrashInfo(String logContent, String stacktraceMsg, String errorType, int count, long timeStamp) {
        // Named in milliseconds, for example "ANDROID_CSHARP_1700000000000.game.crash", counted on
        // while the name is taken, so crashes of the same type in the same second each keep a
        // file. The upload turns the name back into seconds.
        long fileTime = timeStamp * 1000;
        while (new File(CrashConfig.getReportPath(), "ANDROID_" + errorType + "_" + fileTime + ".game.crash").exists()) {
            fileTime++;
        }
        String fileName = "ANDROID_"+ errorType +"_" + fileTime + ".game.crash";
        String logPath = CrashConfig.getReportPath() + "/" + fileName;
        HeLog.d(TAG + " CrashMsg 将缓存到 ： " + logPath);
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append(logContent + "\n");
        logBuffer.append("stack traceback:\n");
        logBuffer.append(stacktraceMsg);
        FileUtils.writeFilesToCache(logBuffer.toString(), logPath);

        // 记录上传信息
        writeLogTemp(fileName, count);
    }


    /**
     * The first call for a key stores count 1 with the given value, type, logType and the current
     * second. Later calls only increment the counter and keep the first value and time.
     */
    private synchronized void putOrIncrement(ConcurrentHashMap<String, Pair<AtomicInteger, Map<String, String>>> cacheMap, String key, String value, String type, String logType) {
        if (cacheMap.containsKey(key)) {
            Pair<AtomicInteger, Map<String, String>> oldPairs = cacheMap.get(key);
            if (oldPairs != null) {
                oldPairs.first.incrementAndGet();
            }
            cacheMap.put(key, oldPairs);
        } else {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put("value", value);
            infoMap.put("type", type);
            infoMap.put("logType", logType);
            infoMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            cacheMap.put(key, new Pair<>(new AtomicInteger(1), infoMap));
        }
    }

}
