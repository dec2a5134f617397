/*
 * Reads device identifiers. The Android ID and the IMEI are read synchronously, with "" as the
 * result of any failure. getUUID gives a fresh random UUID on each call, and the GAID comes from a
 * blocking binder call to the Play services service. getGAdIdInThread runs getGoogleAdId on its
 * own thread and stores a non-empty result. No getter reads a stored value back, so each call
 * queries the system again.
 */
package com.misarel.hei.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 设备标识：Android ID、UUID、Google 广告 ID（GAID）、IMEI。
 * Shared by the SDK and the data-collection (gsp) code. The Android ID is also stored as
 * "deviceAndid" and the GAID as "deviceGaid" in HeSharedPreferences, where GspMetaInfo and
 * CrashUpload read them.
 */
public class UDIDUtils {

    private static final String TAG = "[UDIDUtils] ";

    /** Google Play services advertising id service. */
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String GAID_SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String GAID_SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * getGoogleAdId returns "" when no binder arrives within this many seconds.
     */
    private static final long GAID_TIMEOUT_SECONDS = 10;

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            HeLog.e(TAG, "getAndroidId error", e);
        }
        // A null from Settings and a caught exception both end here as "", and in that case
        // nothing is stored.
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        HeSharedPreferences.put(context, "deviceAndid", androidId);
        return androidId;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * IMEI，只有已授予 READ_PHONE_STATE 且系统低于 Android 10 时可取，否则为 ""。
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            // Android 10 (Q) and later are refused before any permission check; below that, the
            // permission is checked for this process's pid and uid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei exists from API 26 (O); older releases use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            HeLog.e(TAG, "getIMEI error", e);
            return "";
        }
    }

    /**
     * 在子线程获取 GAID，结果保存为 "deviceGaid"
     */
    public static void getGAdIdInThread(final Context context) {
        // The application context is captured so the thread does not keep an Activity that was
        // passed in.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gaid = getGoogleAdId(appContext);
                // An empty result (no Play services, a timeout or an error) leaves any GAID stored
                // earlier in place.
                if (!TextUtils.isEmpty(gaid)) {
                    HeSharedPreferences.put(appContext, "deviceGaid", gaid);
                }
                HeLog.d(TAG + "GAID: " + gaid);
            }
        }, "HeSDK-gaid").start();
    }

    /**
     * 获取 GAID（阻塞，不可在主线程调用）：binds the Google Play services advertising id service
     * and asks it for the id. Returns "" when Google Play services is missing or does not answer.
     */
    public static String getGoogleAdId(Context context) {
        // ServiceConnection callbacks arrive on the main thread, so waiting for the binder here
        // would block their delivery and always time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HeLog.e(TAG + "getGoogleAdId must not be called on the main thread");
            return "";
        }
        // Capacity 1: the first binder is kept, and a later offer is dropped because offer does
        // not block on a full queue.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(GAID_SERVICE_ACTION);
        intent.setPackage(GMS_PACKAGE);
        // Lets the outer finally unbind only a connection that bindService accepted.
        boolean bound = false;
        try {
            bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                return "";
            }
            // Blocks this worker thread until onServiceConnected offers the binder or the timeout
            // passes; null means no answer.
            IBinder binder = binders.poll(GAID_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                return "";
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(GAID_SERVICE_DESCRIPTOR);
                // transaction 1 = getId()
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows an exception the service wrote into the reply; the outer catch turns it
                // into "".
                reply.readException();
                String id = reply.readString();
                return id == null ? "" : id;
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            HeLog.e(TAG, "getGoogleAdId error", e);
            return "";
        } finally {
            // Runs on every return path after a successful bind, including the timeout and error
            // paths; unbind failures are swallowed so they cannot replace the return value.
            if (bound) {
                try {
                    appContext.unbindService(connection);
                } catch (Exception ignore) {
                }
            }
        }
    }
}
