/*
 * Shares an image or text by launching a named activity of another installed app through the
 * system share path, and reports the outcome to a result callback. shareTo picks a per-app method
 * by share type. Each of those checks with isAvilible that the target package is installed, then
 * hands the image path, title, text and the app's package and activity names to share; if the app
 * is missing, it reports Failed with a localized message and a toast. share builds a FileProvider
 * uri for images and drives ShareBuilder, reporting Success once the launch returns, or Failed on
 * any throwable.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.misarel.android.systemshare.R;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ShareAdapterAndroidSystem extends ShareAdapterBase {

    /**
     * Prefix added to the HeLog messages from this adapter; the two messages logged inside share
     * do not use it.
     */
    private static final String TAG = "[AndroidSystem] ";

    /**
     * Static, so one value is shared by all instances; shareTo sets it to true before dispatching,
     * and nothing in this class sets it back.
     */
    public static boolean goShare;
    public static boolean callback;

    @Override
    public void shareTo(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "path : " + shareinfo.getImgPath());
        // The SDK level matters because share only targets the app's component on API 28 and
        // above.
        HeLog.d(TAG + "VERSION : " + Build.VERSION.SDK_INT);
        // Set before the switch, so it is already true even when the chosen branch reports Failed
        // at once.
        goShare = true;

        // QZone, Alipay, Tiktok and any unlisted type report Failed at once with the generic
        // localized message and launch nothing; the other types go to a per-app method that checks
        // installation first.
        switch (shareinfo.getShareType()) {
            case QZone:
                shareCallback.onResult(ResultCode.Failed, getvalueString(activity));
                break;

            case WeChatFriends:
                shareToWechatFriends(activity, shareinfo, shareCallback);
                break;

            case WeChatMoments:
                shareToWechatMoments(activity, shareinfo, shareCallback);
                break;

            case Facebook:
                shareToFacebook(activity, shareinfo, shareCallback);
                break;

            case Messager:
                shareToFacebookMessager(activity, shareinfo, shareCallback);
                break;

            case Twitter:
                shareToTwitter(activity, shareinfo, shareCallback);
                break;

            case WhatsAPP:
                shareToWhatsApp(activity, shareinfo, shareCallback);
                break;

            case LinkedIn:
                shareToLinkedin(activity, shareinfo, shareCallback);
                break;

            case Instagram:
                shareToInstagram(activity, shareinfo, shareCallback);
                break;

            case QQFriends:
                shareToQQFriends(activity, shareinfo, shareCallback);
                break;

            case Alipay:
                shareCallback.onResult(ResultCode.Failed, getvalueString(activity));
                break;

            case SinaWeibo:
                shareToSinaWeibo(activity, shareinfo, shareCallback);
                break;

            case Tiktok:
                shareCallback.onResult(ResultCode.Failed, getvalueString(activity));
                break;

            default:
                shareCallback.onResult(ResultCode.Failed, getvalueString(activity));
                break;

        }

    }


    /**
     * Copies oldPath to newPath in 4096-byte chunks. If the source is missing, nothing is written.
     * Any I/O exception is printed and swallowed, so the caller gets no signal of failure. An
     * existing file at newPath is truncated and overwritten by FileOutputStream.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            HeLog.d(TAG + "oldPath : " + oldPath);
            HeLog.d(TAG + "newPath : " + newPath);
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // When the source is absent, the method returns without creating the target file.
            if (oldfile.exists()) {//文件存在时
                // try-with-resources closes both streams even when a read or write throws.
                try (InputStream inStream = new FileInputStream(oldPath);//读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[4096];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        // Running total of bytes copied, printed after each chunk: a 10000-byte
                        // file prints 4096, 8192 and then 10000, since the last read returns 1808.
                        bytesum += byteread;//字节数文件大小
                        System.out.println(bytesum);
                        // Only byteread bytes are written, because the final read usually fills
                        // the buffer only partly.
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * Every per-app method below has this shape: if the package is installed, share launches the
     * named activity of that package; otherwise the callback gets Failed with the app's localized
     * not-installed message, and a short toast shows the same text.
     */
    public static void shareToQQFriends(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareQQFriends ");
        if (isAvilible(activity, "com.tencent.mobileqq")) {
            final String PackageName = "com.tencent.mobileqq";
            final String ActivityName = "com.tencent.mobileqq.activity.JumpActivity";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_qq);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToWechatFriends(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareWechatFriends ");
        if (isAvilible(activity, "com.tencent.mm")) {
            final String PackageName = "com.tencent.mm";
            // WeChat friends and moments use the same package and differ only in the activity they
            // open: ShareImgUI here, and ShareToTimeLineUI for moments.
            final String ActivityName = "com.tencent.mm.ui.tools.ShareImgUI";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_wechat);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToWechatMoments(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareWechatMoments ");
        if (isAvilible(activity, "com.tencent.mm")) {
            final String PackageName = "com.tencent.mm";
            final String ActivityName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_wechat);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToFacebook(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareToFacebook ");
        // Facebook posts go to the katana package; Messenger below uses the orca package and has
        // its own not-installed message.
        if (isAvilible(activity, "com.facebook.katana")) {
            final String PackageName = "com.facebook.katana";
            final String ActivityName = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_facebook);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToFacebookMessager(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareToFacebookMessager ");
        if (isAvilible(activity, "com.facebook.orca")) {
            final String PackageName = "com.facebook.orca";
            final String ActivityName = "com.facebook.messenger.intents.ShareIntentHandler";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_messager);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    //Instagram
    public static void shareToInstagram(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareToInstagram ");
        if (isAvilible(activity, "com.instagram.android")) {
            final String PackageName = "com.instagram.android";
            final String ActivityName = "com.instagram.share.handleractivity.ShareHandlerActivity";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_instagram);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    //Twitter
    public static void shareToTwitter(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareToTwitter ");
        if (isAvilible(activity, "com.twitter.android")) {
            final String PackageName = "com.twitter.android";
            final String ActivityName = "com.twitter.composer.ComposerActivity";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_twitter);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    //SinaWeibo
    public static void shareToSinaWeibo(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareSinaWeibo ");
        if (isAvilible(activity, "com.sina.weibo")) {
            final String PackageName = "com.sina.weibo";
            final String ActivityName = "com.sina.weibo.composerinde.ComposerDispatchActivity";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_sina);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    //QZone
    public void shareToQZone(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        // Unlike the other per-app methods, this one is an instance method and writes no log line.
        if (isAvilible(activity, "com.qzone")) {
            final String PackageName = "com.qzone";
            final String ActivityName = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_qzone);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    //WhatsAPP
    public static void shareToWhatsApp(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareToWhatsApp ");
        if (isAvilible(activity, "com.whatsapp")) {
            final String PackageName = "com.whatsapp";
            final String ActivityName = "com.whatsapp.ContactPicker";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_whatsapp);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    //LinkedIn
    public static void shareToLinkedin(Activity activity, ShareInfo shareinfo, HeSDKResultCallback shareCallback) {
        HeLog.d(TAG + "shareToLinkedin ");
        if (isAvilible(activity, "com.linkedin.android")) {
            final String PackageName = "com.linkedin.android";
            final String ActivityName = "com.linkedin.android.l2m.deeplink.DeepLinkHelperActivity";
            share(activity, shareinfo.getImgPath(), shareinfo.getShareTitle(), shareinfo.getShareText(), PackageName, ActivityName, shareCallback);
        } else {
            String failmes = activity.getResources().getString(R.string.hei_uninstalled_linkedin);
            shareCallback.onResult(ResultCode.Failed, failmes);
            Toast.makeText(activity, failmes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the generic share-failed string, used for unsupported types and for any throwable
     * caught inside share.
     */
    private static String getvalueString(Activity activity) {
        String failmes = activity.getResources().getString(R.string.hei_share_failed);
        return failmes;
    }

    /**
     * Launches the share and reports the result. A null or empty path means a text share of
     * description; any other path means an image share of the file at path. Success is reported as
     * soon as shareBySystem returns without throwing, so it means the launch call went through,
     * not that the user finished sharing.
     */
    private static void share(Activity activity, String path, String title, String description, String PackageName, String ActivityName, HeSDKResultCallback shareCallback) {
        // A file uri is only needed when an image is shared
        Uri uri = TextUtils.isEmpty(path) ? null
                : HeSysShareFileProvider.getUriForFile(activity, SysUtils.getPackageName(activity) + ".fileprovider", new File(path));
        // The uri is built before this try, so an exception thrown while building it reaches the
        // caller instead of the callback. Its authority is this app's package name plus
        // ".fileprovider", so a provider must be registered under that name.
        try {
            // TextUtils.isEmpty treats null and "" alike, so both take the text branch.
            if (TextUtils.isEmpty(path)) {
                HeLog.d("分享文本");
                // Text shares carry description as the body, plus the title; no file uri is set in
                // this branch.
                new ShareBuilder.Builder(activity)
                        .setContentType("text/plain")
                        .setTextContent(description)
                        .setTitle(title)
                        .setShareToComponent(PackageName, ActivityName)
                        .build()
                        .shareBySystem();
                shareCallback.onResult(ResultCode.Success, "");
            } else {
                HeLog.d("分享图片");
                // O_MR1 is API 27, so devices on API 28 and up target the given package and
                // activity directly, while on API 27 and below the builder gets no component.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    // The image branch sends the title and the file uri only; description is not
                    // passed.
                    new ShareBuilder.Builder(activity)
                            .setContentType("image/*")
                            .setShareFileUri(uri)
                            .setShareToComponent(PackageName, ActivityName)
                            .setTitle(title)
                            .build()
                            .shareBySystem();
                } else {
                    new ShareBuilder.Builder(activity)
                            .setContentType("image/*")
                            .setShareFileUri(uri)
                            .setTitle(title)
                            .build()
                            .shareBySystem();
                }
                shareCallback.onResult(ResultCode.Success, "");
            }

        } catch (Exception e) {
            // Exception, Error and any other Throwable all end the same way: the stack trace is
            // printed, and Failed is reported with the generic message.
            e.printStackTrace();
            shareCallback.onResult(ResultCode.Failed, getvalueString(activity));
        } catch (Error e) {
            e.printStackTrace();
            shareCallback.onResult(ResultCode.Failed, getvalueString(activity));
        } catch (Throwable e) {
            e.printStackTrace();
            shareCallback.onResult(ResultCode.Failed, getvalueString(activity));
        }
    }

    /**
     * Scans every installed package and compares names ignoring case, returning true on the first
     * match; the cost grows with the number of installed apps. On Android 11 and later, packages
     * hidden by the platform's package visibility rules are left out of this list, so they read as
     * not installed.
     */
    static public boolean isAvilible(Context context, String pkgName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(pkgName))
                return true;
        }
        return false;
    }

    /**
     * Asks for the single package directly. A null or empty name gives false. For an absent
     * package, getPackageInfo throws NameNotFoundException, which is caught, so info stays null
     * and the result is false.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info != null;
    }
}
