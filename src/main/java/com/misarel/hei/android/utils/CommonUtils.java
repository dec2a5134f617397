/*
 * Small independent helpers: one reads an asset and one reads gzip bytes into a string, and others
 * read an application meta-data value, mask a phone number and copy text to the clipboard. The two
 * readers share readAll, which drains a stream into memory. No state is kept between calls.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class CommonUtils {
    private static final String TAG = "[CommonUtils] ";

    /**
     * 读取assets下的文本文件，读取失败返回空字符串
     */
    public static String readAssetsTxt(Context context, String fileName) {
        // try-with-resources closes the asset stream on every path. An IOException from open, read
        // or close yields the empty string, so a missing file and an empty file look the same to
        // the caller.
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            HeLog.e(TAG, "readAssetsTxt " + fileName + " failed", e);
            return "";
        }
    }

    /**
     * 解压gzip数据为字符串
     */
    public static String uncompressToString(byte[] data, String encoding) throws IOException {
        // Unlike the asset reader, failures here propagate to the caller, including a malformed
        // gzip header and an unknown encoding name.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(readAll(in), encoding);
        }
    }

    /**
     * 读取Application的meta-data字符串，没有时返回null
     */
    public static String getMetedataStr(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing bundle and a missing key both give null. A present value of any type is
            // turned into text by String.valueOf, so an integer 5 becomes "5".
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            HeLog.e(TAG, "getMetedataStr failed", e);
            return null;
        }
    }

    /**
     * 手机号打码，如 13812345678 -> 138****5678；带区号的 86-13812345678 只处理号码部分
     *
     * @param keepCode true 保留区号前缀
     */
    public static String replacePhoneNum(String phone, boolean keepCode) {
        if (phone == null) {
            return null;
        }
        String prefix = "";
        String number = phone;
        // The last dash splits the country code from the number. With keepCode true,
        // "86-13812345678" gives the prefix "86-", and without it the prefix is "". The number
        // part "13812345678" becomes "138****5678". Numbers shorter than 7 characters are returned
        // unmasked.
        int index = phone.lastIndexOf('-');
        if (index >= 0) {
            prefix = keepCode ? phone.substring(0, index + 1) : "";
            number = phone.substring(index + 1);
        }
        if (number.length() >= 7) {
            number = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        }
        return prefix + number;
    }

    /**
     * 复制文本到剪贴板
     */
    public static void setClipboard(Activity activity, String text) {
        // getSystemService may return null, and then the copy is skipped without any error.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Reads until end of stream in 4096-byte chunks and leaves the stream open, because the
     * caller's try-with-resources closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
