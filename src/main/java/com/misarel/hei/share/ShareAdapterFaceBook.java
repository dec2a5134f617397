/*
 * Shares to Facebook through the Facebook SDK's ShareDialog held by BasicAdapterFaceBook. With no
 * image path it shares the target URL as link content; otherwise it decodes the image file into a
 * Bitmap and shares it as photo content. In both cases the title is an optional hashtag. The
 * caller's callback is stored in a static field on every call, and in this class it is invoked
 * only when ShareDialog.canShow rejects the content type, reporting Failed.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.BasicAdapterFaceBook;

import java.io.File;

public class ShareAdapterFaceBook extends ShareAdapterBase {

    /**
     * Static and overwritten by each shareTo call, so only the latest caller's callback is kept.
     */
    public static HeSDKResultCallback callback;
    private static final String TAG = "[ShareFaceBook] ";

    @Override
    public void shareTo(Activity activity, ShareInfo shareInfo, HeSDKResultCallback heSDKCallback) {
        callback = heSDKCallback;

        String imgpath = shareInfo.getImgPath();
        // A null or empty path selects a link share; any other path selects a photo share.
        if (TextUtils.isEmpty(imgpath)) {
            String linkurl = shareInfo.getTargetUrl();
            // canShow tells whether the dialog can present this content type; a false result is
            // reported as Facebook not being installed.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(linkurl));
                // 非必填项
                String tagString = shareInfo.getShareTitle();
                // The title becomes the hashtag text unchanged, and it is set only when non-empty.
                if (!TextUtils.isEmpty(tagString)) {
                    shareLinkContentBuilder.setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(tagString)
                            .build());
                }
                ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
                // Link content uses the dialog's default mode, unlike the photo branch, which asks
                // for AUTOMATIC.
                BasicAdapterFaceBook.shareDialog.show(shareLinkContent);
            } else {
                heSDKCallback.onResult(ResultCode.Failed, "未安装FaceBook");
            }

        } else {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                // Null when the file is missing, cannot be read or cannot be decoded; see
                // getBitmapFromPath.
                Bitmap img = getBitmapFromPath(imgpath);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(img)
                        .build();

                SharePhotoContent.Builder sharePhotoContentBuilder = new SharePhotoContent.Builder()
                        .addPhoto(photo);

                // 非必填
                String tagString = shareInfo.getShareTitle();
                if (!TextUtils.isEmpty(tagString)) {
                    ShareHashtag hashtag = new ShareHashtag.Builder()
                            .setHashtag(tagString)
                            .build();
                    sharePhotoContentBuilder.setShareHashtag(hashtag);
                }
                SharePhotoContent sharePhotoContent = sharePhotoContentBuilder.build();
                BasicAdapterFaceBook.shareDialog.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC);
            } else {
                heSDKCallback.onResult(ResultCode.Failed, "未安装FaceBook");
            }
        }
    }

    /**
     * Returns null in three cases: no file exists at imgpath, readFileToBytes gives null, or the
     * decoder cannot turn the bytes into a bitmap or throws while trying.
     */
    public Bitmap getBitmapFromPath(String imgpath) {
        File file = new File(imgpath);
        if (!file.exists()) {
            System.err.println("getBitmapFromPath: file not exists");
            return null;
        }
        // The whole file is read and its bytes are decoded; a file that can't be read gives null.
        byte[] bits = FileUtils.readFileToBytes(file);
        if (bits == null) {
            return null;
        }
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeByteArray(bits, 0, bits.length);
            // decodeByteArray reports undecodable data by returning null rather than throwing, so
            // unsupported image formats show up at this check.
            if (b == null) {
                HeLog.e("facebook 获取图片失败: " + imgpath + "  could not be decode!!!");
            }
        } catch (Exception e) {
            // Any exception during decoding is printed, and b stays null.
            e.printStackTrace();
        }
        return b;
    }
}
