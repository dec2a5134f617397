/*
 * Collects static helpers for device and app facts: build fields, package metadata through
 * PackageManager, process lookups through ActivityManager, emulator and root heuristics, the
 * browser user agent, and a comment stored at the end of an APK zip file. Most package lookups
 * catch NameNotFoundException and return a fallback such as null, -1 or unknown instead of
 * throwing. getZipComment and splitApkCommentFields form a pipeline: the first pulls the raw zip
 * comment, and the second base64-decodes it and splits a parenthesised, pipe-separated list into
 * bounded fields. The user agent is computed once and cached in a static field.
 */
package com.misarel.hei.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统工具和apk相关工具
 */
public class SysUtils
{
    /**
     * Limits for the APK comment: a read size callers can pass as maxBytesToReadFromEnd, at most
     * 10 fields, and at most 100 characters per field.
     */
    public static final int MAX_COMMENT_SIZE = 2048;
    public static final int MAX_COMMENT_FILEDS_COUNT = 10;
    public static final int MAX_COMMENT_FIELD_LENGTH = 100;

    /**
     * Matches the whole decoded string as an opening parenthesis, pipe-separated tokens of
     * letters, digits, underscore or hyphen, and a closing parenthesis; group 1 is the inside, so
     * (a|b-1|) gives a|b-1|, and empty tokens are allowed.
     */
    static final Pattern commentPattern = Pattern.compile("^\\(([_0-9a-zA-Z\\-]*(\\|[_0-9a-zA-Z\\-]*)*)\\)$");

    private static String browserUserAgent = "";
    public static String getPhoneBrand()
    {
        return Build.BRAND;
    }

    public static String getPhoneVersion()
    {
        return Build.MODEL;
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getOsSerial()
    {
        return Build.SERIAL;
    }

    public static String getSignature(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuilder builder = new StringBuilder();
            // Joins the character form of every signing certificate in order, with no separator.
            for (Signature aSignature : signatures)
            {
                builder.append(aSignature.toCharsString());
            }
            return builder.toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the process list is unavailable or no entry has the given pid.
     */
    public static String getProcessName(Context context, int pid)
    {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null)
        {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses)
        {
            if (procInfo.pid == pid)
            {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static int getVersionCode(Context context)
    {
        // Stays -1 if the package cannot be found.
        int versionCode = -1;
        try
        {
            versionCode =
                    context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context)
    {
        String versionName = "unknown";
        try
        {
            versionName =
                    context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAppName(Context pContent)
    {
        ApplicationInfo appInfo = null;
        PackageManager pm = null;
        try
        {
            pm = pContent.getApplicationContext().getPackageManager();
            appInfo = pm.getApplicationInfo(pContent.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appInfo = null;
        }
        String name = (String) pm.getApplicationLabel(appInfo);
        return name;
    }

    public static boolean isAppOnForeground(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        // Only a process named exactly like the package counts, so foreground work in other
        // processes of the same app returns false.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static String getPackageName(Context context)
    {
        String apkName = "unknown";
        try
        {
            apkName =
                    context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getApplicationContext().getPackageName(), 0).packageName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return apkName;
    }

    public static List<String> getAllPackageName(Context context) {
        return new ArrayList<>();
    }

    public static String getLauncherActivityName(Context context)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(getPackageName(context));

        ResolveInfo app = null;
        // Takes the first launcher activity the query returns and ignores the rest.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(mainIntent, 0))
        {
            app = info;
            break;
        }

        return app != null ? app.activityInfo.name : null;
    }

    public static boolean checkAndroidEmulator() {
        try {
            String fingerPrint = android.os.Build.FINGERPRINT.toLowerCase();
            String model = android.os.Build.MODEL.toLowerCase();
            String hardware = android.os.Build.HARDWARE.toLowerCase();
            String product = android.os.Build.PRODUCT.toLowerCase();
            // Any one of these strong hardware, manufacturer or model markers is enough by itself.
            if (hardware.equals("goldfish") || hardware.equals("ranchu") || android.os.Build.MANUFACTURER.toLowerCase().equals("genymotion")
                    || model.contains("android sdk built for x86")) {
                return true;
            }

            // m counts weaker hints; each check adds at most one, and the ttvm and memu pair adds
            // one at most.
            int m = 0;
            if (fingerPrint.startsWith("generic")) {
                m++;
            }

            if (fingerPrint.contains("vbox")) {
                m++;
            }
            if (fingerPrint.contains("sdk_gphone")) {
                m++;
            }


            String tag = android.os.Build.BRAND.toLowerCase();
            String device = android.os.Build.DEVICE.toLowerCase();
            if (tag.startsWith("generic") && device.startsWith("generic")) {
                m++;
            }

            if (product.equals("google_sdk") || product.equals("sdk") || product.equals("sdk_x86") || product.contains("sdk_gphone")) {
                m++;
            }

            if (model.equals("sdk") || model.contains("google_sdk")) {
                m++;
            }


            if (model.contains("emulator") || model.contains("bluestacks")) {
                m++;
            }
            if (hardware.contains("vbox")) {
                m++;
            }
            if (hardware.contains("nox") || android.os.Build.MANUFACTURER.toLowerCase().contains("nox")) {
                m++;
            }

            if (hardware.contains("ttvm")) {
                m++;
            }
            else if (hardware.contains("memu")) {
                m++;
            }

            // 检查 CPU ABI 是否为常见模拟器 ABI
            String[] supportedABIs = Build.SUPPORTED_ABIS;
            // An x86 primary ABI counts as one hint, so an x86 device is reported only if one more
            // hint matches.
            if (supportedABIs != null && supportedABIs.length > 0) {
                String primaryABI = supportedABIs[0].toLowerCase();
                if (primaryABI.contains("x86")) {
                    m++;
                }
            }
            // At least two hints are needed; for example, a fingerprint starting with generic plus
            // an sdk model returns true, while either one alone does not.
            if(m >= 2){    //至少符合两条条件
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as a null Build field hitting toLowerCase, yields false.
            return false;
        }
        return false;
    }


    /**
     * Runs the command directly with no shell and joins stdout lines with no separator; stderr is
     * not read. Returns null only for empty args, and the partial or empty output on failure.
     */
    private static String exec(String[] args) {
        if (null == args || args.length <= 0) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process;
        try {
            process = processBuilder.start();
            InputStream in = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            in.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * The cached value is reused only when non-empty, so an empty user agent is computed again on
     * every call.
     */
    public static String getBrowserUserAgent(Context context){
        if (!TextUtils.isEmpty(browserUserAgent)) {
            return browserUserAgent;
        }

        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // Falls back to the JVM http.agent property when WebView cannot supply a default.
            userAgent = System.getProperty("http.agent");
        }
        // 将不可打印或非 ASCII 字符转成 Unicode 转义形式
        StringBuffer stringBuffer = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char ch = userAgent.charAt(i);
            if (ch > 31 && ch < 127) {
                stringBuffer.append(ch);
            } else {
                stringBuffer.append(String.format("\\u%04x", (int) ch));
            }
        }
        browserUserAgent = stringBuffer.toString();
        return browserUserAgent;
    }

    /**
     * Form used by the data-collection code; the user agent does not depend on the CPU ABI.
     */
    public static String getBrowserUserAgent(Context context, String cpuAbi) {
        return getBrowserUserAgent(context);
    }

    public static String getZipComment(String apkFilename, int maxBytesToReadFromEnd)
    {
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(apkFilename, "r");

            // Reads at most maxBytesToReadFromEnd bytes from the end, capped at the file length;
            // the int cast assumes a file size within int range.
            final int fileLength = (int)raf.length(); //文件长度
            final int restToReadFromEndLength = maxBytesToReadFromEnd > fileLength ? fileLength : maxBytesToReadFromEnd; //实际从末尾读取的长度
            final int startFrom = fileLength - restToReadFromEndLength;                                     //开始读区位置
            final int rawCommentLen = fileLength - startFrom;                                    //从开始位置到文件结尾的长度

            raf.seek(startFrom);           //定位位置
            byte []rest = new byte[rawCommentLen];      //预分配缓冲
            int readCount = raf.read(rest);     //读
            raf.close();
            raf = null;
            // Scans backwards, so the last end-of-central-directory record is tried first,
            // starting from the last offset where a minimal 22-byte record fits; a read shorter
            // than 22 bytes skips the loop.
            int j = readCount - 22; //zip 结尾记录（EOCD）最短为22字节
            for (; j >= 0; j--)
            {
                // Checks the zip end-of-central-directory signature before reading the length
                // field.
                if (!(rest[j] == 'P'
                        && rest[j + 1] == 'K'
                        && rest[j + 2] == 0x05
                        && rest[j + 3] == 0x6)) //先查找标志
                {
                    continue;
                }

                // The comment length is a little-endian unsigned 16-bit value at offset 20 of the
                // record.
                int rTotalCnt = rest[j+20] & 0xff;//CUint16
                rTotalCnt |= (rest[j+21] << 8) & 0xff00;//CUint16

                // A match is accepted only if the comment runs exactly to the end of the read
                // bytes, which rejects signature bytes that merely appear inside a comment; for
                // example, readCount 100 and j 60 require a length of 18.
                if(rTotalCnt == readCount-j-22)
                {
                    final String lastComment = new String(rest, j + 22, rTotalCnt, "UTF-8");
                    return lastComment;
                }
            }//end for

            // null when no record matches, including when the read window is shorter than the
            // record plus its comment.
            return null;
        }
        catch(Exception e)
        {
        }
        finally
        {
            try {
                if (raf != null)
                {
                    raf.close();
                }
            }
            catch(Exception ignore) { }
        }

        return null;
    }

    public static  String[] splitApkCommentFields(String data) {
        try {
            // Any decode or match failure ends in the catch below and returns null.
            String decodeComment = StringUtils.webSafeBase64DecodeToString(data);
            Matcher matcher = commentPattern.matcher(decodeComment);
            final boolean matched = matcher.find();
            if(!matched)
                return null;
            String matchedStr = matcher.group(1);
            // A limit of 11 keeps up to 10 fields intact and puts any remainder into an 11th entry
            // that the loop then nulls; for example, 12 tokens give 11 entries, with the last one
            // holding the final two tokens joined by a pipe.
            String[] sfields = matchedStr.split("\\|", MAX_COMMENT_FILEDS_COUNT+1);        //split后的字符串更多1个，最后一个是多余的
            for(int i =0; i<sfields.length;i++)
            {
                // Fields are nulled in place, so later fields keep their indexes and callers must
                // handle null entries.
                if(sfields[i].length() > MAX_COMMENT_FIELD_LENGTH || i >= MAX_COMMENT_FILEDS_COUNT)
                {
                    //超过长度不拆分
                    sfields[i] = null;
                }
            }
            return sfields;
        }
        catch (Exception e) {
        }
        return null;
    }

    public static boolean isRoot(){
        boolean bootloaderFlag = false; //未检测
        boolean suFileFlag = false;
        // Only the first existing path is examined, because of the break below.
        String[] paths = { "/system/xbin/su", "/system/bin/su", "/system/sbin/su", "/sbin/su", "/vendor/bin/su", "/su/bin/su"};
        try {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                if (new File(path).exists()) {
                    suFileFlag = true;
                    // The ls -l line sets the flag only when root appears at two different
                    // positions, such as owner and group; empty output or a single match clears
                    // it.
                    String result = exec(new String[]{"ls", "-l", path});
                    if(TextUtils.isEmpty(result)){
                        suFileFlag = false;
                    }else{
                        if(result.indexOf("root") != result.lastIndexOf("root")){
                            suFileFlag = true;
                        }else{
                            suFileFlag = false;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bootloaderFlag || suFileFlag;
    }

    /**
     * 依据系统 dpi 计算尺寸
     * 需要传入尺寸对比的 dpi 值
     */
    public static String getClientSizeFromSystem(int dpiX,int dpiY,int screenResolutionRatio){
        // A zero ratio returns an empty string instead of dividing by zero.
        if(screenResolutionRatio==0)
            return "";
        // Pixels divided by dpi give inches per side, and the diagonal is rounded half up to one
        // decimal; 1080 by 1920 at 480 gives 2.25 and 4.0 inches, a diagonal of about 4.589,
        // returned as 4.6.
        double dpi=Double.valueOf(screenResolutionRatio);
        //px 数值转为英寸
        double inchX = dpiX/dpi;
        double inchY = dpiY/dpi;
        return String.valueOf(new BigDecimal(Math.sqrt(Math.pow(inchX,2)+Math.pow(inchY,2))).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
    }

}
