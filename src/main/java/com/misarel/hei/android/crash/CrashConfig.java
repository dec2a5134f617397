/*
 * Builds the directory and file paths the crash uploader reads and writes, all resolved from the
 * context held by the CrashUpload singleton, so each returns an empty string until
 * CrashUpload.init has stored a context. The two cache-based paths create their parent folders on
 * demand, while the external UnrealGame path is only resolved and never created.
 */
package com.misarel.hei.android.crash;

import android.content.Context;

import java.io.File;

public class CrashConfig {

    private static final String HESDK_CRASH_DIR = "HeSDKCrashDir";
    private static final String CRASH_REPORT_LOGS_DIR = "CrashReportLogs";
    private static final String CRASH_REPORT_GAME_LOG = "game.log";

    public static String getReportPath(){
        Context context = CrashUpload.getInstance().getContext();
        if(context == null){
            return "";
        }
        File cacheDir = context.getCacheDir();// /data/user/0/{packageName}/cache
        File file = new File(cacheDir, "LogService");
        if (!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getCrashReportGameLogPath(){
        Context context = CrashUpload.getInstance().getContext();
        if(context == null){
            return "";
        }
        File file = new File(new File(context.getCacheDir(), HESDK_CRASH_DIR), CRASH_REPORT_LOGS_DIR);
        if (!file.exists()){
            file.mkdirs();
        }
        // Only the parent folders are created here; game.log itself is not, so callers check that
        // it exists and is non-empty before reading it.
        return new File(file, CRASH_REPORT_GAME_LOG).getAbsolutePath();
    }

    public static String getUnrealGamePath(){
        Context context = CrashUpload.getInstance().getContext();
        if(context == null || context.getExternalFilesDir(null) == null){
            return "";
        }
        return new File(context.getExternalFilesDir(null), "UnrealGame").getAbsolutePath();
    }

}
