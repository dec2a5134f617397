package com.misarel.hei.android;

import android.content.Context;

import com.misarel.hei.android.utils.HeLog;

/**
 * Bridge to the MSA (OAID) SDK. That SDK is not part of this build, so registerDeviceIds asks for
 * nothing and the updater is never called; the device ids then stay as stored in preferences.
 */
public class MiitHelper {
    private static final String TAG = "[MiitHelper] ";
    private final DeviceIdsUpdater updater;

    public MiitHelper(DeviceIdsUpdater updater) {
        this.updater = updater;
    }

    public void registerDeviceIds(Context context) {
        HeLog.d(TAG + "OAID SDK not included, device ids are not requested");
    }

    public interface DeviceIdsUpdater {
        void OnOaidAvalid(String oaid);

        void OnVaidAvalid(String vaid);

        void OnAaidAvalid(String aaid);
    }
}
