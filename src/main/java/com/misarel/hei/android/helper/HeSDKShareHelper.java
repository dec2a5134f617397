/*
 * Routes share and mini-program requests to channel adapters looked up by name in
 * ChannelAdapterFactory, and reports results through a HeSDKResultCallback. A PhotoAlbum share is
 * handled locally: the image file is decoded and written under the public DCIM directory in a
 * folder named after the app. Every other share type goes to its channel adapter, or to the
 * "SystemShare" adapter when that channel is absent or system sharing is requested. A static
 * timestamp shared by all callers throttles those adapter shares.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.android.utils.BitmapUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.callback.SaveBitmapCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class HeSDKShareHelper {

    private static final String TAG = "[HeSDKShare] ";

    private static HeSDKShareHelper instance;

    private HeSDKShareHelper() {
    }

    public static HeSDKShareHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKShareHelper();
        }
        return instance;
    }

    /**
     * Time in milliseconds of the last adapter share that was let through; it is static, so the
     * throttle applies across all callers in the process.
     */
    private static long callTime = 0;
    private static final long CALLTAME_MAX = 2500L;

    public void share(final Activity activity, ShareInfo info, boolean useSystemShare, final HeSDKResultCallback callback) {

        // The enum constant's name serves both as the PhotoAlbum check and as the key for the
        // adapter lookup.
        String shareType = info.getShareType().name();

        HeLog.d(TAG + " share call ..: " + shareType);
        // 保存图片到相册
        if ("PhotoAlbum".equals(shareType)) {
            saveToDcim(activity, info.getImgPath(), callback);
        } else {
            //防止重复点击
            if (System.currentTimeMillis() - callTime < CALLTAME_MAX) {
                return;
            }
            callTime = System.currentTimeMillis();

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(shareType);

            //没有需要的本地分享的项目进行系统分享
            if (channelAdapter == null || useSystemShare) {
                channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter("SystemShare");
                HeLog.d(TAG + "没有引入 " + shareType + "分享，启用系统分享");
            }

            // Reached only when neither the named adapter nor SystemShare is present.
            if (channelAdapter == null) {
                HeLog.d(TAG + "没有引入分享功能");
                callback.onResult(ResultCode.Failed, "没有引入分享功能");
            } else {
                channelAdapter.getShareAdapter().shareTo(activity, info, callback);
            }
        }
    }

    public void launchMiniProgram(final Activity activity, String channelName, String orgId, String path, int type, Map<String, String> extData, final HeSDKResultCallback callback) {
        HeLog.d(TAG + " launchMiniProgram call ..: " + channelName);
        // Exceptions from the lookup or the launch are logged only; in that case the callback
        // receives nothing.
        try {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
            if (channelAdapter == null) {
                HeLog.d(TAG + "没有引入跳转小游戏功能");
                callback.onResult(ResultCode.Failed, "没有引入跳转小游戏功能");
            } else {
                channelAdapter.getShareAdapter().launchMiniProgram(activity, orgId, path, type, extData, callback);
            }
        } catch (Exception e) {
            HeLog.e(TAG, "launchMiniProgram error", e);
        }
    }

    private void saveToDcim(final Activity activity, String imgPath, final HeSDKResultCallback callBack) {
        HeLog.d(TAG + "保存图片到相册，当前图片路径 ： " + imgPath);
        try {
            // The whole image is decoded into memory before saving; a path that cannot be opened
            // is reported as Failed by the catch below.
            FileInputStream in = new FileInputStream(imgPath);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                FileUtils.closeQuietly(in);
            }
            if (bitmap != null) {
                // The callback reports Success only from onSuccess; write errors and directory
                // creation failures each report Failed with their own message.
                BitmapUtils.saveBitmapToDir(activity,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                .toString(),
                        SysUtils.getAppName(activity),
                        bitmap,
                        true,
                        new SaveBitmapCallBack() {

                            @Override
                            public void onSuccess(File file) {
                                HeLog.d(TAG + "onSuccess " + file.getAbsolutePath());
                                callBack.onResult(ResultCode.Success, "分享成功");
                            }

                            @Override
                            public void onIOFailed(IOException ex) {
                                HeLog.e(TAG, TAG + "保存图片到相机失败", ex);
                                callBack.onResult(ResultCode.Failed, "分享失败，保存图片到相机失败");
                            }

                            @Override
                            public void onCreateDirFailed() {
                                HeLog.e(TAG + "保存图片到相机时创建文件失败");
                                callBack.onResult(ResultCode.Failed, "分享失败，保存图片到相机时创建文件失败");
                            }
                        });
            } else {
                HeLog.e(TAG + "解析传递给SDK的图片失败");
                callBack.onResult(ResultCode.Failed, "分享失败，解析传递给SDK的图片失败");
            }
        } catch (FileNotFoundException e) {
            HeLog.e(TAG, TAG + "读取传递给SDK的图片路径失败", e);
            callBack.onResult(ResultCode.Failed, "分享失败，读取传递给SDK的图片路径失败");
        }
    }
}
