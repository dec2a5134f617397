/*
 * Saves a bitmap as a full-quality JPEG under the folder dir/albumName and reports the outcome
 * through the callback on the calling thread. A folder-creation failure goes to onCreateDirFailed,
 * a stream or compression failure to onIOFailed, and otherwise onSuccess receives the written
 * file. Any media scan request is made before success is reported.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.misarel.hei.android.utils.callback.SaveBitmapCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存工具
 */
public class BitmapUtils {

    private static final String TAG = "[BitmapUtils] ";

    /**
     * 把图片保存为 JPEG 到 dir/albumName/（文件名为当前毫秒数），结果同步回调。
     *
     * @param notifyGallery true 时通知媒体库扫描新文件，使其出现在相册中
     */
    public static void saveBitmapToDir(Context context, String dir, String albumName, Bitmap bitmap,
                                       boolean notifyGallery, SaveBitmapCallBack callBack) {
        File folder = new File(dir, albumName);
        // An existing folder is reused, and mkdirs runs only when the folder is missing. If it
        // returns false, the save stops before any file is opened.
        if (!folder.exists() && !folder.mkdirs()) {
            HeLog.e(TAG + "create dir failed: " + folder.getAbsolutePath());
            callBack.onCreateDirFailed();
            return;
        }
        // The name is the current millisecond count plus ".jpg", so file names sort in the order
        // they were saved.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress signals failure by returning false rather than throwing, so the false
            // result is turned into an IOException that shares the onIOFailed path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("bitmap compress failed");
            }
            out.flush();
        } catch (IOException e) {
            callBack.onIOFailed(e);
            return;
        } finally {
            // Closing happens in finally for both outcomes. A close failure is ignored so it never
            // replaces the callback that was already chosen.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
        if (notifyGallery) {
            // scanFile is asynchronous and gets no completion listener, so onSuccess runs without
            // waiting for the gallery scan to finish.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        callBack.onSuccess(file);
    }
}
