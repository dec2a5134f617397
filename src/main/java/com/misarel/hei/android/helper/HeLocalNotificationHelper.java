/*
 * Posts local notifications described by a JSON string and sets the launcher icon badge count
 * through manufacturer-specific channels. sendLocalNotification first caches the JSON. On API 33
 * and above, if POST_NOTIFICATIONS is not granted, it requests the permission and returns, and
 * onRequestPermissionsResult replays the cached JSON once the user grants it. When posting is
 * allowed, it parses the params, makes sure the channel exists, posts the notification under a
 * fresh id, and pushes the count to the badge interface chosen from Build.MANUFACTURER. It then
 * reports a "send_local" event. clearGameBadgeNumber sets the badge to zero for the app's own
 * launcher activity, and reflection reads system properties and hidden fields where no public API
 * exists.
 */
package com.misarel.hei.android.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class HeLocalNotificationHelper {

    /**
     * Holds the last JSON passed to sendLocalNotification, so the permission callback can resend
     * it; a later call overwrites it.
     */
    private static String paramsCache;
    private static final String TAG = "[HeLocalNotification] ";

    /**
     * Matched in onRequestPermissionsResult to recognize the answer to this class's own permission
     * request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000001;

    // 定义通道ID
    private static final String CHANNEL_ID = "local_notification_channel";
    /**
     * Incremented before each notify, so the first notification gets id 1 and later ones never
     * replace earlier ones while the process lives.
     */
    private static int notificationId = 0;

    public static void sendLocalNotification(Activity context, String params) {
        // Everything, including JSON parsing and the badge and push steps, runs inside one try
        // block, so a failure is logged and never thrown to the caller.
        try {
            // 先缓存参数，授权回调后用于重新发送
            paramsCache = params;
            // API 33 is Android 13, where posting notifications became a runtime permission; older
            // versions skip this check.
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
                    // Nothing is posted now; sending happens again from onRequestPermissionsResult
                    // only if the user grants the permission.
                    return;
                }
            }
            // A null result means the JSON could not be turned into params, and the call ends
            // silently.
            NotificationParams notificationParams = NotificationParamsFactory.fromJSON(params);
            if (notificationParams == null) {
                return;
            }
            createNotificationChannel(context);
            Notification notification = sendNotification(context, notificationParams);
            sendBadgeToOEM(context, notification, notificationParams);
            // The same raw JSON is parsed again, this time only to send the push event.
            JSONObject data = new JSONObject(params);
            HeSDKPushHelper.getInstance().dcPush("send_local", data);
        } catch (Exception e) {
            HeLog.e(TAG, "sendLocalNotification err " + e);
        }
    }

    public static void clearGameBadgeNumber(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // The badge interfaces name the icon by package and activity class, so the launch activity
        // is looked up; bundle stays empty if there is none.
        Intent gameIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String bundle = "";
        if (gameIntent != null && gameIntent.getComponent() != null) {
            bundle = gameIntent.getComponent().getClassName();
        }

        // Xiaomi has no branch here because its count travels inside a posted notification, and
        // clearing has no notification to carry it.
        if ("vivo".equalsIgnoreCase(manufacturer)) {
            changeVivoBadge(context, context.getPackageName(), bundle, 0);
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            changeHuaweiBadge(context, context.getPackageName(), bundle, 0);
        } else if ("honor".equalsIgnoreCase(manufacturer)) {
            changeHonorBadge(context, context.getPackageName(), bundle, 0);
        } else if ("meizu".equalsIgnoreCase(manufacturer)) {
            changeMeizuBadge(context, context.getPackageName(), bundle, 0);
        }

    }

    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, matching the single permission requested. A denial
            // does nothing, and paramsCache is kept.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendLocalNotification(context, paramsCache);
            }
        }
    }


    private static Notification sendNotification(Activity context, NotificationParams params) {
        Intent myIntent = new Intent();
        // An explicit intent to the activity named by want.bundleName and want.abilityName; the
        // raw JSON travels along as the "local_notification" extra.
        myIntent.setClassName(params.want.bundleName, params.want.abilityName);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target activity receives the
        // intent in onNewIntent instead of a new instance being created.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.putExtra("local_notification", params.rawJson);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        PendingIntent pi = PendingIntent.getActivity(context, ++notificationId, myIntent, PendingIntent.FLAG_IMMUTABLE);

        // The icon falls back step by step: a resource id parsed from the params, then the
        // drawable "hesdk_notification_icon", then the app icon, with 0 meaning not found at each
        // step.
        int smallIcon = 0;
        try {
            // A non-numeric value such as "abc", or a missing icon object, lands in the catch and
            // leaves 0.
            smallIcon = Integer.parseInt(params.icon.smallIcon);
        } catch (Exception e) {
            HeLog.w("cannot parse smallIcon");
        }
        if (smallIcon == 0) {
            smallIcon = RR.drawable(context, "hesdk_notification_icon");
        }
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(params.title)
                .setContentText(params.text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setNumber(params.count)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

        // 设置大图标
        if (params.icon != null && !TextUtils.isEmpty(params.icon.largeIcon)) {
            // largeIcon is read as a file system path; if the file cannot be decoded, the bitmap
            // is null and no large icon is shown.
            Bitmap largeIcon = BitmapFactory.decodeFile(params.icon.largeIcon);
            builder.setLargeIcon(largeIcon);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        return notification;
    }

    // 创建通道（适用于Android 8.0及以上版本）
    private static void createNotificationChannel(Context context) {
        // 检查版本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 创建通道
            String channelName = "本地通知";
            String description = "用于显示红点角标的通知渠道";
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // 设置重要性
            // If the channel id already exists, the system keeps the stored importance and user
            // settings, so repeated calls here are harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setDescription(description);
            // Badges on launchers that follow the channel setting depend on this flag.
            channel.setShowBadge(true); // 设置显示角标

            // 将通道注册到系统中
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Badge updates are best effort: the notification is already posted, and any exception here is
     * only logged.
     */
    private static void sendBadgeToOEM(Context context, Notification notification, NotificationParams params) {
        try {
            String manufacturer = Build.MANUFACTURER;
            // Xiaomi takes the count from the notification object itself, while the other
            // manufacturers receive it through launcher providers or a broadcast.
            if ("Xiaomi".equalsIgnoreCase(manufacturer)) {
                changeMiBadge(notification, params);
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                changeVivoBadge(context, params.want.bundleName, params.want.abilityName, params.count);
            } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                changeHuaweiBadge(context, params.want.bundleName, params.want.abilityName, params.count);
            } else if ("honor".equalsIgnoreCase(manufacturer)) {
                changeHonorBadge(context, params.want.bundleName, params.want.abilityName, params.count);
            } else if ("meizu".equalsIgnoreCase(manufacturer)) {
                changeMeizuBadge(context, params.want.bundleName, params.want.abilityName, params.count);
            }
        } catch (Exception e) {
            HeLog.w("sendBadgeToOEM err " + e);
        }
    }

    /**
     * Asks the Meizu launcher's content provider to set the badge number for the given package and
     * class.
     */
    private static void changeMeizuBadge(Context context, String packageName, String bundle, int count) {
        try {
            Bundle bundl = new Bundle();
            bundl.putString("package", packageName);
            bundl.putString("class", bundle);
            bundl.putInt("badge_number", count);
            context.getContentResolver().call(Uri.parse("content://com.meizu.flyme.launcher.app_extras/badge_extras"), "change_badge", null, bundl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the Huawei launcher badge provider with the package, class and count.
     */
    private static void changeHuaweiBadge(Context context, String packageName, String bundle, int count) {
        try {
            Bundle bundl = new Bundle();
            bundl.putString("package", packageName);
            bundl.putString("class", bundle);
            bundl.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundl);
        } catch (Exception e) {
            HeLog.d(TAG, "changeHuaweiBadge fail " + e);
        }
    }

    private static void changeHonorBadge(Context context, String packageName, String bundle, int count) {
        try {
            Bundle bundl = new Bundle();
            bundl.putString("package", packageName);
            bundl.putString("class", bundle);
            bundl.putInt("badgenumber", count);
            // 新版荣耀角标接口，利用类型来区分不同接口
            Uri honorUri = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
            // A non-empty MIME type shows that the Honor provider exists; otherwise the older
            // Huawei provider address is used.
            String type = context.getContentResolver().getType(honorUri);
            if (TextUtils.isEmpty(type)) {
                // 旧版本华为接口
                honorUri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            }
            if (honorUri != null) {
                context.getContentResolver().call(honorUri, "change_badge", null, bundl);
            }
        } catch (Exception e) {
            HeLog.d(TAG, "changeHuaweiBadge fail " + e);
        }
    }

    private static void changeVivoBadge(Context context, String packageName, String bundle, int count) {
        // Newer vivo systems take the count through a content provider call, and older ones
        // through a broadcast to the launcher.
        if (supportNewInterface()) {
            // 新的角标接口
            Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
            Bundle bundl = new Bundle();
            bundl.putString("package", packageName);
            bundl.putString("class", bundle);
            bundl.putInt("badgenumber", count);
            ContentProviderClient contentProviderClient = null;
            try {
                // An unstable client keeps a crash in the provider from killing this process; the
                // finally block always closes it.
                contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (contentProviderClient != null) {
                    Bundle bundle1 = contentProviderClient.call("change_badge", null, bundl);
                    int result = bundle1.getInt("result");
                }
            } catch (Exception e) {
                HeLog.w("not support change badge");
            } finally {
                if (contentProviderClient != null) {
                    contentProviderClient.close();
                }
            }
        } else {
            // 旧版角标接口
            Intent intent = new Intent();
            intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", packageName);
            intent.putExtra("className", bundle);
            intent.putExtra("notificationNum", count);
            // FLAG_RECEIVER_INCLUDE_BACKGROUND is hidden from the public SDK, so it is looked up
            // by reflection; if it is not found, 0 adds no flag.
            intent.addFlags(invokeIntConstants(Intent.class.getCanonicalName(), "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
            context.sendBroadcast(intent);
        }
    }

    /**
     * MIUI 6 through 11 take the badge count from the hidden extraNotification object's
     * setMessageCount, which is reached by reflection.
     */
    private static void changeMiBadge(Notification notification, NotificationParams params) throws NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // 获取 MIUI 版本
            String miuiVersionStr = getSystemProperty("ro.miui.ui.version.name", "V12");
            // The first character is dropped, so "V10" becomes 10; a missing property falls back
            // to "V12", which is outside the range and does nothing.
            int miuiVersion = Integer.parseInt(miuiVersionStr.substring(1));
            // MIUI 6 到 11，尝试使用角标接口
            if (miuiVersion >= 6 && miuiVersion <= 11) {
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, params.count);
            }
        } catch (Exception e) {
            HeLog.w("changeMiBadge err " + e);
        }
    }

    /**
     * Returns true only for Funtouch OS 12 or later, or vos 2 or later; an empty or non-numeric
     * version fails to parse and returns false.
     */
    private static boolean supportNewInterface() {
        String osName = getSystemProperty("ro.vivo.os.name", "");
        String osVersion = getSystemProperty("ro.vivo.os.version", "");
        try {
            double version = Double.parseDouble(osVersion);
            HeLog.d(TAG, "vivi osName = " + osName + ", osVersion = " + version);
            if ("Funtouch".equalsIgnoreCase(osName) && version >= 12) {
                return true;
            } else if ("vos".equalsIgnoreCase(osName) && version >= 2) {
                return true;
            }
        } catch (Exception e) {
            HeLog.w("supportNewInterface vivo err " + e);
        }
        return false;
    }

    /**
     * android.os.SystemProperties is not part of the public SDK, so its get method is called by
     * reflection, and any failure returns defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> systemCls = Class.forName("android.os.SystemProperties");
            Method getMethod = systemCls.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Reads a public static int field by name; the argument to get is ignored for static fields,
     * and def is returned if the lookup fails.
     */
    private static int invokeIntConstants(String classCanonicalName, String fieldName, int def) {
        int value = def;
        try {
            Class<?> cls = Class.forName(classCanonicalName);
            Field field = cls.getField(fieldName);
            value = (int) field.get(cls);
        } catch (Exception e) {
            HeLog.w(TAG + "invokeIntConstants err " + e.getMessage());
        }
        return value;
    }
}
