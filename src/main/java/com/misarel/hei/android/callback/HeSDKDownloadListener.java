/*
 * Callbacks for an install package download: progress in bytes, then success or failure.
 */
package com.misarel.hei.android.callback;

/**
 * 安装包下载进度
 */
public interface HeSDKDownloadListener {

    void onDownloadSuccess();

    void onDownloading(int soFarBytes, int totalBytes);

    void onDownloadFailed();
}
