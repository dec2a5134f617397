/*
 * Downloads an update APK into the app cache with the FileDownloader library and later installs it
 * through the system package installer. downApk stores the activity, listener and URL, then starts
 * a task whose callbacks report progress, update an optional notification and, on completion, save
 * a per-version flag in shared preferences. pauseDownload and cancelDownload pause all tasks, and
 * rusmeDownload restarts the same URL and path only after a paused callback and when no cancel was
 * requested. installNormal needs that completion flag, rejects repeated attempts within five
 * seconds, optionally compares MD5, then opens the installer.
 */
package com.misarel.hei.android.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.SysUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ApkUpdateUtils {
    /**
     * Created on the first getInstance call; the download fields below live on this one object, so
     * every caller shares the same download state.
     */
    public static ApkUpdateUtils instance;

    public ApkUpdateUtils() {
    }

    public static ApkUpdateUtils getInstance() {
        if (instance == null) {
            instance = new ApkUpdateUtils();
        }
        return instance;
    }

    private final String TAG = "[ApkUpdate]";
    private String mApkUrl;
    private FileDownloader fileDownloader;
    private HeSDKDownloadListener downloadListener;

    private NotificationUtil mNotificationUtil;
    private Activity context;

    /**
     * Set to true by downApk and cleared by blockComplete or error; pause and cancel do nothing
     * while it is false.
     */
    private boolean goDownLoad = false;
    /**
     * Set only by the paused callback and cleared when rusmeDownload restarts the task.
     */
    private boolean onPauseDownLoad = false;
    /**
     * Set by cancelDownload and reset by the next downApk; while true, rusmeDownload will not
     * restart.
     */
    private boolean cancelDownload = false;
    private String filePath = "";

    /**
     * Time in milliseconds of the last install attempt; the initial 0 lets the first attempt
     * through.
     */
    private long installTime = 0;

    private final FileDownloadListener fileDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void connected(BaseDownloadTask task,
                                 String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            HeLog.d(TAG + "是否断点续传：" + isContinue + "   当前的任务ID：" + task.getId());

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            downloadListener.onDownloading(soFarBytes, totalBytes);
            if (mNotificationUtil != null) {
                // Percentage of bytes received, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25.
                mNotificationUtil.updateProgress((int) ((soFarBytes * 1.0f / totalBytes) * 100));
            }

        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            downloadListener.onDownloadSuccess();
            HeLog.d(TAG + "文件已下载完成：" + filePath);
            goDownLoad = false;
            // The key carries the app's version code, e.g. code 12 gives "he_apk_download_12",
            // which installNormal reads before it installs.
            HeSharedPreferences.put(context, "he_apk_download_" + SysUtils.getVersionCode(context), true);
            if (mNotificationUtil != null) {
                mNotificationUtil.updateProgress(100);
            }
        }
        @Override
        protected void completed(BaseDownloadTask task) {

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // This flag is the only thing that lets rusmeDownload start the task again.
            onPauseDownLoad = true;
            HeLog.d(TAG + "文件已下载暂停：" + task.getId());

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            HeLog.e(TAG, "APK更新下载失败：", e);
            // Clearing the flag makes pause and cancel no-ops until the next downApk call.
            goDownLoad = false;
            downloadListener.onDownloadFailed();
            if (mNotificationUtil != null) {
                mNotificationUtil.updateProgressFailed();
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

        }
    };

    private final FileDownloadConnectListener connectListener = new FileDownloadConnectListener() {

        @Override
        public void connected() {
            HeLog.d(TAG + "文件下载connected");
        }

        @Override
        public void disconnected() {
            HeLog.d(TAG + "文件下载disconnected");
        }
    };


    public void downApk(Activity context, String downUrl, boolean isShowNf, HeSDKDownloadListener listener) {
        this.context = context;
        this.downloadListener = listener;
        this.mApkUrl = downUrl;

        // An empty URL fails through the listener at once, after the fields are stored, without a
        // notification or task.
        if (TextUtils.isEmpty(downUrl)) {
            this.downloadListener.onDownloadFailed();
            return;
        }
        if (isShowNf) {
            mNotificationUtil = new NotificationUtil(this.context);
            mNotificationUtil.showNotification();
        }
        // Both flags are reset before starting, so a cancel from an earlier download does not
        // block resuming this one.
        goDownLoad = true;
        cancelDownload = false;
        filePath = getLocalApkDownSavePath(this.context);
        fileDownloader = FileDownloader.getImpl();
        fileDownloader.addServiceConnectListener(connectListener);
        // Progress callbacks come at most once per 1000 ms, and the file goes to the fixed cache
        // path from getLocalApkDownSavePath.
        fileDownloader.create(downUrl)
                .setPath(filePath)
                .setCallbackProgressMinInterval(1000)
                .setListener(fileDownloadListener)
                .start();

    }

    public void cancelDownload() {
        if (goDownLoad) {
            // This differs from pauseDownload only by setting cancelDownload, so rusmeDownload
            // refuses to restart; the task is paused and the partial file is not deleted here.
            cancelDownload = true;
            HeLog.d(TAG + "暂停下载任务");
            fileDownloader.pauseAll();
        }
    }

    public void pauseDownload() {
        if (goDownLoad) {
            HeLog.d(TAG + "暂停下载任务");
            fileDownloader.pauseAll();
        }
    }

    public void rusmeDownload() {
        // A new task is created with the same URL and path; the library decides whether it
        // continues from the partial file, which connected logs as isContinue.
        if (onPauseDownLoad && !cancelDownload) {
            onPauseDownLoad = false;
            HeLog.d(TAG + "开始下载任务");
            fileDownloader.create(mApkUrl)
                    .setPath(filePath)
                    .setCallbackProgressMinInterval(1000)
                    .setListener(fileDownloadListener)
                    .start();
        }
    }

    public void destoryDownload() {
        if (mNotificationUtil != null) {
            mNotificationUtil.deleteNotification();
        }
    }

    public boolean installNormal(Context context, String filePath, boolean isCheckMd5, String currentMd5) {
        // Installing is refused unless blockComplete saved the flag for the current version code.
        if (!HeSharedPreferences.getBoolean(context, "he_apk_download_" + SysUtils.getVersionCode(context))) {
            HeLog.e(TAG + "下载未完成");
            return false;
        }
        // Repeat attempts within 5000 ms are rejected: an attempt at 10000 ms sets installTime,
        // and one at 13000 ms has a difference of 3000, so it returns false.
        if (System.currentTimeMillis() - installTime < 5000) {
            HeLog.e(TAG + "正在安装中");
            return false;
        }
        File file = new File(filePath);
        if (isCheckMd5) {
            String apkMd5 = ApkUpdateUtils.getInstance().getAPKMD5(file);
            // An empty expected MD5 skips the comparison; on a mismatch clearDownload deletes the
            // cache path from getLocalApkDownSavePath, which need not be the filePath argument.
            if (!TextUtils.isEmpty(currentMd5) && !currentMd5.equals(apkMd5)) {
                HeLog.e(TAG + "md5校验失败 当前MD5：" + currentMd5 + "  安装包MD5：" + apkMd5);
                ApkUpdateUtils.getInstance().clearDownload(context);
                return false;
            }
        } else {
            HeLog.d(TAG + "不校验apk md5");
        }
        HeLog.d(TAG + "开始安装");
        // installTime is set before the intent is sent, so even an attempt whose startActivity
        // throws blocks retries for five seconds.
        installTime = System.currentTimeMillis();
        try {

            Intent intentt = new Intent("android.intent.action.VIEW");
            intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 24 the installer gets a content URI from the authority packageName +
            // ".fileprovider" with read permission granted; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri authorityUri = HeFileProvider.getUriForFile(context,
                        SysUtils.getPackageName(context) + ".fileprovider", file);
                intentt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentt.setDataAndType(authorityUri, "application/vnd.android.package-archive");
                HeLog.d(TAG + "apk 安装");

            } else {
                intentt.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intentt);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getLocalApkDownSavePath(Context context) {
        String savePath;
        // mkdirs creates the directory cache/apk/downApk, but the path returned is
        // cache/apk/downApk.apk, a file beside that directory in the apk folder.
        savePath = context.getCacheDir().getPath() + File.separator + "apk" + File.separator + "downApk";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return savePath + ".apk";
    }

    public void clearDownload(Context context) {
        HeLog.d(TAG + "清空安装缓存");
        deleteFile(getLocalApkDownSavePath(context));
    }

    /**
     * Returns true only when an existing regular file was actually deleted; a missing path or a
     * directory gives false.
     */
    private boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径存在且为文件则进行删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                HeLog.d(TAG + "删除单个文件" + sPath + "成功！");
                flag = true;
            } else {
                HeLog.d(TAG + "删除单个文件" + sPath + "失败！");
            }
        } else {
            HeLog.d(TAG + "删除单个文件失败：" + sPath + "不存在！");
        }
        return flag;
    }

    public String getAPKMD5(File apkFile) {
        String value;

        // Reads the file in 1024-byte chunks and returns the digest as lowercase hex; any
        // exception, such as a missing file, yields "".
        try (InputStream fis = new FileInputStream(apkFile)) {
            //建立一个字符缓存
            StringBuffer buffer = new StringBuffer();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //读取缓冲区
            byte[] buf = new byte[1024];
            int len;
            //一次读取1024个字节赋给byte数组
            while ((len = fis.read(buf)) != -1) {
                //添加buf内容到MD5
                md5.update(buf, 0, len);
            }

            byte[] b = md5.digest();
            for (int i = 0; i < b.length; i++) {
                // Adding 0x100 before converting and dropping the first character pads each byte
                // to two hex digits: 0x0a becomes 266, which is "10a" in hex, then "0a".
                buffer.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
            }
            //转为小写的十六进制串
            value = buffer.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }

        return value;
    }

    public void checkVersion(Context context) {
        int versionCode = SysUtils.getVersionCode(context);
        // Only an increase over the version code saved at the last check clears the cached APK and
        // saves the new code.
        int lastVersionCode = HeSharedPreferences.getInt(context, "he_version_check");
        if (versionCode > lastVersionCode) {
            clearDownload(context);
            HeSharedPreferences.put(context, "he_version_check", versionCode);
        }
    }

    public long getAvailROMSize(Context context) {
        File appPath = context.getCacheDir();
        StatFs stat = new StatFs(appPath.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is computed as a long because availableBlocks is long, e.g. 1000 blocks of
        // 4096 bytes give 4096000 bytes.
        long availROMSize = availableBlocks * blockSize;
        HeLog.d(TAG + "ApkDownload 可用内存大小 availROMSize： " + availROMSize);
        return availROMSize;
    }

    public boolean isDownLoad(String path, String md5) {
        if (TextUtils.isEmpty(path)) {
            HeLog.e(TAG + "路径为空");
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            HeLog.e(TAG + "文件不存在");
            return false;
        }
        String apkMD5 = ApkUpdateUtils.getInstance().getAPKMD5(file);
        // Returns true only when both the expected and computed MD5 are non-empty and equal, so a
        // read error, which yields "", always counts as a failure.
        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(apkMD5) && md5.equals(apkMD5)) {
            HeLog.d(TAG + "md5校验成功");
            return true;
        } else {
            HeLog.d(TAG + "md5校验失败");
            return false;
        }
    }

    public void isDownLoadAsync(final String path, final String md5, final HeSDKResultListener listener) {
        if (TextUtils.isEmpty(path)) {
            HeLog.e(TAG + "路径为空");
            // An empty path is reported on the caller's thread; every other result comes from the
            // new thread, with code 1 for a matching MD5 and 0 with a message otherwise.
            listener.onMessageReceived(0, "", "path null");
            return;

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    HeLog.e(TAG + "文件不存在");
                    listener.onMessageReceived(0, "", "file is not exists");
                    return;
                }
                String apkMD5 = ApkUpdateUtils.getInstance().getAPKMD5(file);
                if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(apkMD5) && md5.equals(apkMD5)) {
                    HeLog.d(TAG + "md5校验成功");
                    listener.onMessageReceived(1, "", "");
                } else {
                    HeLog.d(TAG + "md5校验失败");
                    listener.onMessageReceived(0, "", "error md5");
                }
            }
        }).start();


    }
}
