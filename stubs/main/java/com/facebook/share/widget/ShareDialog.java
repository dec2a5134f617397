/*
 * Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK; the Facebook service is not reached here).
 * Link and photo contents can be shown; the dialog checks the content as the real one does (a photo needs a bitmap) and answers its callback on the main thread: an error for invalid content, else the post is made.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType) || SharePhotoContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        String error = validate(content);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                callback.onSuccess(new Sharer.Result(null));
            }
        });
    }

    private static String validate(ShareContent content) {
        if (content == null) {
            return "Must provide non-null content to share";
        }
        if (content instanceof SharePhotoContent) {
            SharePhotoContent photoContent = (SharePhotoContent) content;
            if (photoContent.getPhotos().isEmpty()) {
                return "Must specify at least one Photo in SharePhotoContent.";
            }
            for (SharePhoto photo : photoContent.getPhotos()) {
                if (photo.getBitmap() == null) {
                    return "SharePhoto does not have a Bitmap or ImageUrl specified";
                }
            }
        }
        return null;
    }
}
