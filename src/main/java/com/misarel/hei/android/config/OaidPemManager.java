/*
 * Places a certificate named after the package (".cert.pem") in the app's files directory, either
 * by downloading it or by copying a bundled asset. Both methods act only when the server node is
 * "CN" and the API level is at least 26. downOaidPem downloads into a ".tmp" path and copies it to
 * the final name only once the download completes. copyOaid2File copies straight to that same
 * final name. Since both write one target, whichever finishes last decides its contents. Neither
 * method reports an outcome to its caller, and errors are only logged.
 */
package com.misarel.hei.android.config;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OaidPemManager {

    private static final String TAG = "[OaidPemManager] ";

    // 下载OAID证书
    public static void downOaidPem(Activity activity) {
        // The node is dereferenced directly, so getServerNode must not return null when this is
        // called.
        boolean isCnServer = HeSDKBuilder.getInstance().getServerNode().equals("CN");
        if (isCnServer) {
            // The completion step uses java.nio.file.Files, which Android provides only from API
            // 26.
            if (Build.VERSION.SDK_INT >= 26) {
                // A certificate host in the asset settings (ending with "/") wins over the CDN.
                String host = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_oaid_host");
                // No slash is added after the host, so a configured host must end with "/". With
                // app id 100 and package com.a.b, the path becomes "oaid/100/com.a.b.cert.pem".
                String url = (TextUtils.isEmpty(host) ? "https://cdn.sdk.example/" : host) + "oaid/" + HeSDKBuilder.getInstance().getAppId() + "/" + SysUtils.getPackageName(activity) + ".cert.pem";
                HeLog.d(TAG + "downOaidPem url: " + url);
                // Downloading to a separate temp file keeps a partial download from overwriting an
                // existing certificate at pemPath.
                String pemtmpPath = activity.getFilesDir().getAbsolutePath() + File.separator + SysUtils.getPackageName(activity) + ".cert.pem.tmp";
                String pemPath = activity.getFilesDir().getAbsolutePath() + File.separator + SysUtils.getPackageName(activity) + ".cert.pem";
                // The download runs asynchronously: start returns at once and the listener below
                // is called later.
                FileDownloader.getImpl().create(url)
                        .setPath(pemtmpPath)
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {

                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                HeLog.d(TAG + "completed");
                                if (Build.VERSION.SDK_INT >= 26) {
                                    try {
                                        File file = new File(pemtmpPath);
                                        File newFile = new File(pemPath);
                                        // REPLACE_EXISTING overwrites any earlier file, such as
                                        // the one copyOaid2File wrote. If the copy throws, the
                                        // delete is skipped and the temp file stays.
                                        Files.copy(file.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                        file.delete();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            // A failed download does nothing further, so any certificate already
                            // at pemPath stays in place.
                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {

                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }

                            @Override
                            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                            }
                        })
                        .start();
            }

        }
    }

    // assets文件拷贝到files目录
    public static void copyOaid2File(Activity activity) {
        boolean isCnServer = HeSDKBuilder.getInstance().getServerNode().equals("CN");
        if (isCnServer) {
            if (Build.VERSION.SDK_INT >= 26) {
                // The asset is chosen by DC platform but written under the package name. For
                // platform "p1" and package com.a.b, "p1.cert.pem" becomes files/com.a.b.cert.pem.
                String fileName = HeSDKBuilder.getInstance().getDcPlatform() + ".cert.pem";
                String pemPath = SysUtils.getPackageName(activity) + ".cert.pem";
                try {
                    InputStream myInput;
                    myInput = activity.getAssets().open(fileName);
                    File outputF = new File(activity.getFilesDir().getAbsolutePath() + File.separator + pemPath);
                    // FileOutputStream truncates an existing file, so this replaces any previously
                    // downloaded certificate.
                    FileOutputStream myOutput = new FileOutputStream(outputF);
                    byte[] buffer = new byte[1024];
                    int length;
                    // The copy goes in chunks of up to 1024 bytes and stops when read returns -1
                    // at the end of the asset.
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                    HeLog.d(TAG + "模型文件复制成功");
                } catch (IOException e) {
                    // A missing asset makes open throw an IOException, which lands here and is
                    // only logged.
                    HeLog.e(TAG, "Assets文件异常：" + pemPath, e);
                }
            }
        }
    }

}
