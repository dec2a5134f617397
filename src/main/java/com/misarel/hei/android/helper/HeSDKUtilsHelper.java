/*
 * Groups device and app utilities: deep-link query parsing, opening settings pages, launcher icon
 * switching, app restart, a delayed permission callback, and phone number masking. Icon switching
 * works in two steps that share the gsp_switch_icon preference. switchIcon only checks a name
 * against the asset config and stores it, and setSwitchIcon later enables the matching component
 * and disables the others. Every icon method reads the config through getIconMap, which always
 * adds the default component under the value default. The phone helpers are static and keep no
 * state.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.common.SdkClient;
import com.misarel.hei.core.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HeSDKUtilsHelper {

    private static final String TAG = "[HeSDKUtils] ";
    private static HeSDKUtilsHelper instance = null;

    public static HeSDKUtilsHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKUtilsHelper();
        }

        return instance;
    }

    private HeSDKUtilsHelper() {
    }

    /**
     * Splits the launching intent's URI query into key-value pairs, adds the URI host under the
     * key host, and hands the map to the builder. For example, query a=1&request_dc=1 with host h
     * gives {a=1, request_dc=1, host=h} and also stores he_request_dc as true.
     */
    public void getDataFormIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String dataString = intent.getDataString();
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String quary = uri.getQuery();
                HeLog.d("dataString = " + dataString + " | scheme = " + scheme + " | host = " + host + " | query = " + quary);

                try {
                    HashMap<String,String> quaryMap = new HashMap<>();
                    if(!TextUtils.isEmpty(quary)) {
                        String[] arr = quary.split("&");
                        for(int i = 0;i < arr.length; i++) {
                            String temp = arr[i];
                            // A pair without '=' is stored as a key with an empty value. Only the
                            // first '=' splits, so later ones stay in the value, and a repeated
                            // key keeps its last value.
                            int splitEqual = temp.indexOf("=");
                            if(splitEqual < 0) {
                                quaryMap.put(temp,"");
                                continue;
                            }
                            String key = temp.substring(0,splitEqual);
                            String value = temp.substring(splitEqual + 1);
                            quaryMap.put(key,value);
                        }
                        if(quaryMap.containsKey("request_dc")) {
                            String request_dc = quaryMap.get("request_dc");
                            // Only the exact value 1 sets the flag. Any other value leaves the
                            // stored preference as it was, so a flag set on an earlier launch is
                            // not cleared here.
                            if(!TextUtils.isEmpty(request_dc) && "1".equals(request_dc)){
                                //1表示使用http请求
                                HeLog.d(TAG + "当前打点使用http请求");
                                HeSharedPreferences.put(activity,"he_request_dc",true);
                            }
                        }
                    }

                    // This is put after the loop, so it replaces any query parameter also named
                    // host. A URI without a query still yields a map holding only the host, which
                    // may be null.
                    quaryMap.put("host",host);
                    HeSDKBuilder.getInstance().setQuary(quaryMap);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * getInt throws when the setting doesn't exist. That case, any other failure and a stored 0
     * all give false.
     */
    public boolean isHapticFeedbackEnabled(Activity activity) {
        try {
            int isEnabled = Settings.System.getInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
            return isEnabled != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * paramSettings is used as the intent action. A null activity or an empty action does nothing.
     * An action that no activity handles makes startActivity throw to the caller.
     */
    public void openSystemSettings(Activity activity, String paramSettings) {

        if (activity != null && !TextUtils.isEmpty(paramSettings)) {
            Intent intent = new Intent(paramSettings);
            activity.startActivity(intent);
        }
    }

    // 准备跳转游戏通知设置页面
    public void openNotificationSetting(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK allows starting from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // API 26 and later get the package through the Settings extra keys, and older versions
            // get the app_package and app_uid extras. The two branches cover every API level.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT <= 25) {
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // 失败时改为跳转应用详情设置页面
            try {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Used when the notification page can't be opened: the app's details page,
                // addressed by a package URI. A failure here is ignored, so the method never
                // throws.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stores iconName in gsp_switch_icon only when the config lists it. No component is touched,
     * so the launcher icon changes only when setSwitchIcon runs. Every outcome is recorded with
     * dcSwitchIcon and shown in a toast. A true result means only that the name was accepted.
     */
    public boolean switchIcon(Activity activity, String iconName) {
        // Recorded before the null check, so even a null activity leaves a start event.
        HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName,"start");

        if (activity == null) {
            return false;
        }

        if (TextUtils.isEmpty(iconName)) {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName,"iconName is empty");
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.he_switch_icon_toast,
                            SysUtils.getAppName(activity),
                            RRUtils.stringTo(activity, R.string.he_icon_switch__failed)
                    ), Toast.LENGTH_SHORT).show();
            return false;
        }

        // 传入默认的组件名，读取图标配置
        Map<String, String> iconMap = getIconMap(activity, iconName, "com.misarel.switchicon.IconAliaDefault",true);

        if (iconMap == null) {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName,"config parse error");
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.he_switch_icon_toast,
                            SysUtils.getAppName(activity),
                            RRUtils.stringTo(activity, R.string.he_icon_switch__failed)
                    ), Toast.LENGTH_SHORT).show();
            return false;
        }

        // 如果传入的值和iconMap中包含的值一致，记录并返回成功，比如传入default。
        if (iconMap.containsValue(iconName)) {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName,"success");
            HeSharedPreferences.put(activity, "gsp_switch_icon", iconName);
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.he_switch_icon_toast,
                            SysUtils.getAppName(activity),
                            RRUtils.stringTo(activity, R.string.he_icon_switch_successfully)
                    ), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName,"iconName not exist");
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.he_switch_icon_toast,
                            SysUtils.getAppName(activity),
                            RRUtils.stringTo(activity, R.string.he_icon_switch__failed)
                    ), Toast.LENGTH_SHORT).show();
            return false;
        }


    }

    /**
     * Applies the stored name by enabling its mapped component and disabling every other
     * configured one. Returns early when nothing is stored, or when the target component already
     * passes checkIconAliasIsAlive.
     */
    public void setSwitchIcon(Activity activity) {
        if (activity == null) {
            return;
        }

        String iconName = HeSharedPreferences.getString(activity, "gsp_switch_icon", "");
        if (TextUtils.isEmpty(iconName)) {
            HeLog.d(TAG + "setSwitchIcon iconName is empty");
            return;
        }

        // 当前iconName对应的组件已经处于激活状态，则不在执行切换图标方法。
        if (checkIconAliasIsAlive(activity, iconName)) {
            HeLog.d(TAG + "setSwitchIcon iconName: " + iconName + " is already set");
            return;
        }

        boolean dcResultSuccessFlag = false;

        try {
            // 传入默认的组件名，读取图标配置
            Map<String, String> iconMap = getIconMap(activity, iconName, "com.misarel.switchicon.IconAliaDefault",false);

            if (iconMap == null) {
                return;
            }

            // 检查是否包含传入的值，防止传值错误。比如传入iconNameXXXX。
            if (!iconMap.containsValue(iconName)) {
                // An unknown stored name resets the components to the default icon instead of
                // leaving the current state.
                setDefaultIcon(activity);
                HeLog.e(TAG + "iconName:" + iconName + "not exist");
                return;
            }

            for (String key : iconMap.keySet()) {
                String value = iconMap.get(key);
                if (value == null) {
                    continue;
                }

                // With config {A=spring} and the name spring, A is enabled and the default
                // component disabled.
                int state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                if (iconName.equals(value)){
                    state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    dcResultSuccessFlag = true;
                }
                setComponentEnabledSetting(activity, key, state, iconName);
            }

            String result = dcResultSuccessFlag?"success":"iconName not exist";

            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName,result);
        } catch (Exception e) {
            HeLog.e(TAG + "switchIcon error: " + iconName + " " + e.getMessage());
            // 恢复成default图标状态
            setDefaultIcon(activity);
            HeLog.e(TAG + "setSwitchIcon error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Parses gsp_switch_icon.json from assets as a map from component class name to icon name,
     * then adds defaultCompoment with the value default. For example {x.IconSpring=spring} becomes
     * {x.IconSpring=spring, defaultCompoment=default}. Returns null when the file is empty, or
     * when it parses to null or an empty map. needNotice decides whether that failure is recorded.
     */
    private static Map<String, String> getIconMap(Activity activity, String iconName,String defaultCompoment,boolean needNotice) {
        String gspChangeIconInfoJson = CommonUtils.readAssetsTxt(activity, "gsp_switch_icon.json");
        Map<String, String> iconMap;

        if (TextUtils.isEmpty(gspChangeIconInfoJson)) {
            HeLog.d(TAG + "setSwitchIcon gspChangeIconInfoJson is empty");
            return null;
        }
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        Map<String, String> parasGroup = (Map<String, String>) JsonUtils.fromJson(gspChangeIconInfoJson, type);

        if (parasGroup != null && !parasGroup.isEmpty()) {
            iconMap = parasGroup;
        } else {
            if(needNotice){
                // 解析json出现问题的时候，上报一个解析json的问题打点。
                HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName,"config parse error");
            }

            HeLog.d(TAG + "setSwitchIcon iconMap is empty");
            return null;
        }

        // 将默认的组件加入其中。
        iconMap.put(defaultCompoment, "default");
        return iconMap;
    }

    /**
     * Enables the component mapped to default and disables all others. Because the enabled one
     * passes flag 1, gsp_switch_icon is also reset to default.
     */
    private static void setDefaultIcon(Activity activity){
        // 传入默认的组件名，读取图标配置
        Map<String, String> iconMap = getIconMap(activity, "default", "com.misarel.switchicon.IconAliaDefault",false);

        if (iconMap == null) {
            return;
        }
        // 恢复成default图标状态
        for (String key : iconMap.keySet()) {
            String value = iconMap.get(key);
            if (value == null) {
                continue;
            }
            setComponentEnabledSetting(activity, key, value.equals("default") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, value);
        }
    }

    /**
     * DONT_KILL_APP keeps the process running while the component state changes. Each enable also
     * stores iconName, so the preference follows whichever component was enabled last.
     */
    public static void setComponentEnabledSetting(Activity activity, String componentClassName, int flag, String iconName) {
        ComponentName componentName = new ComponentName(activity, componentClassName);
        PackageManager packageManager = activity.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, flag, PackageManager.DONT_KILL_APP);
        if (flag == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            HeSharedPreferences.put(activity, "gsp_switch_icon", iconName);
        }
    }

    /**
     * 检测当前活动组件是否处于活动状态
     */
    public boolean checkIconAliasIsAlive(Activity activity, String checkIconName) {
        // A null activity or an empty name gives false before the config is read.
        if (activity == null || TextUtils.isEmpty(checkIconName)) {
            return false;
        }
        try {
            // 传入默认的组件名，读取图标配置
            Map<String, String> iconMap = getIconMap(activity, checkIconName, "com.misarel.switchicon.IconAliaDefault",false);

            if (iconMap == null) {
                return false;
            }

            // The first component whose value equals the name decides the result: true only if
            // getActivityInfo succeeds for it. A name that isn't listed, an empty config or any
            // exception gives false.
            for (String key : iconMap.keySet()) {
                String value = iconMap.get(key);
                if (value == null) {
                    continue;
                }
                if (value.equals(checkIconName)) {
                    ComponentName componentName = new ComponentName(activity, key);
                    // 如果指定的活动没有找到，抛出异常
                    activity.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Starts the launcher intent on a new task with CLEAR_TOP, then ends the current process with
     * System.exit.
     */
    public void restartApplication(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        System.exit(0);

    }

    /**
     * 500 ms later, on the main looper, this checks whether the requestPermission2 flag is still
     * set. If so and a callback is registered, it clears the flag first and then sends result 0
     * with empty text, so each time the flag is set the result is sent at most once.
     */
    public void replenishCallback() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HeSDKBuilder.getInstance().isRequestPermission2()){
                    if (SdkClient.sdkCallback != null) {
                        //当前游戏的requestPermission2回调未被调用,补发回调
                        HeSDKBuilder.getInstance().setRequestPermission2(false);
                        SdkClient.sdkCallback.onRequestPermissionResult(0,"");
                    }
                }
            }
        }, 500);
    }


    /**
     * 帮助函数1：去除手机号中的国家码
     * @param phoneNumber 原始手机号
     * @return 去除国家区号后的手机号
     */
    public static String removeCountryCode(String phoneNumber) {
        // Null and empty input are returned unchanged.
        if(phoneNumber == null || phoneNumber.isEmpty()) {
            return phoneNumber;
        }

        // 1. 检查是否有国家区号
        if(phoneNumber.contains("-")) {
            // 使用-分割，取后半部分作为手机号
            String[] parts = phoneNumber.split("-", 2);
            // Only the first dash splits. So +86-138-0000 gives 138-0000, and input ending in a
            // dash gives an empty string.
            return parts[1];
        }

        // 2. 如果没有明确的区号标识，但以86开头且长度不少于12位
        if(phoneNumber.length() > 2 && phoneNumber.startsWith("86") && phoneNumber.length() >= 12) {
            // Without a dash, a leading 86 is removed only when the number has 12 or more
            // characters. 8613800138000 (13 characters) gives 13800138000, while an 11-digit
            // number starting with 86 stays as it is.
            return phoneNumber.substring(2);
        }

        // 3. 如果不符合以上条件，原样返回
        return phoneNumber;
    }

    /**
     * 帮助函数2：手机号脱敏处理
     * @param rawPhoneNumber 原始手机号
     * @return 脱敏后的手机号，格式为：前3位 + "*"*(剩余长度) + 后4位
     */
    public static String maskPhoneNumber(String rawPhoneNumber) {
        // 首先去除国家区号
        String phoneNumber = removeCountryCode(rawPhoneNumber);

        // Null, and anything shorter than 7 characters after the code is removed, is returned
        // unmasked.
        if(phoneNumber == null || phoneNumber.length() < 7) {
            return phoneNumber;
        }

        // 计算需要隐藏的字符数
        int maskLength = phoneNumber.length() - 3 - 4;
        // A length of exactly 7 gives 0 here, so that is also returned unmasked. For 13812345678
        // the length is 11 and 4 characters are hidden, giving 138****5678.
        if(maskLength <= 0) {
            return phoneNumber;
        }

        // 构建脱敏后的手机号
        StringBuilder sb = new StringBuilder();
        sb.append(phoneNumber.substring(0, 3));

        // 添加*号
        for(int i = 0; i < maskLength; i++) {
            sb.append("*");
        }

        // 添加后4位
        sb.append(phoneNumber.substring(phoneNumber.length() - 4));

        return sb.toString();
    }

    /**
     * Unlike restartApplication, this returns quietly when there is no launch intent, also clears
     * the whole task, and kills its own process before System.exit.
     */
    public void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
