/*
 * Tracks whether audio goes to the speaker, a wired headset or a Bluetooth headset. It stores that
 * as a headset type (0 none, 1 wired, 2 Bluetooth) and reports connects and disconnects to a
 * helper found by reflection. On API 23 and up, onCreate registers an AudioDeviceCallback on the
 * activity's AudioManager and replaces any earlier one. Below 23 it registers a broadcast receiver
 * for headset plug and Bluetooth headset connection changes, at most once until onDestroy. All
 * state is static, so every instance shares the latest registration.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.utils.HeLog;

import java.lang.reflect.Method;
import java.util.HashSet;

public class BasicAdapterBluetooth extends BasicAdapterBase {
    private static final String TAG = "[BasicBluetooth] ";
    /**
     * Device types seen in the latest onAudioDevicesAdded batch, stored as boxed integers; cleared
     * at the start of each batch.
     */
    private static final HashSet list = new HashSet();
    /**
     * The callback registered on API 23 and up, and the activity's AudioManager that holds it. They
     * are replaced in getAndroidMStatus and cleared in onDestroy of that activity.
     */
    private static AudioDeviceCallback audioDeviceCallback;
    private static AudioManager callbackAudioManager;
    /**
     * True while headSetReceiver is registered; it prevents a second registration and an
     * unregister of a receiver that was never registered, which throws IllegalArgumentException.
     */
    private static boolean isRegist;
    private static final BroadcastReceiver headSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A plug broadcast with no "state" extra changes nothing; state 0 means unplugged
                // and 1 plugged, and any other value is ignored.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(0);
                        HeLog.d("[BasicBluetooth] ACTION_HEADSET_PLUG: 外放");
                        reportHeadState(0, "unknow", "open");
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(1);
                        HeLog.d("[BasicBluetooth] ACTION_HEADSET_PLUG: 耳机");
                        reportHeadState(1, "wiredHeadset", "wiredHeadset connect");
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getProfileConnectionState needs API 14, and from API 23 the audio device
                // callback handles Bluetooth instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int headsetState = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);// 可操控蓝牙设备，如带播放暂停功能的蓝牙耳机
                    // The current profile state is read from the adapter rather than from the
                    // intent; connecting and disconnecting states leave the type unchanged.
                    if (BluetoothProfile.STATE_CONNECTED == headsetState) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(2);
                        reportHeadState(1, "bluetooth", "bluetooth headset connect");
                    }
                    if (headsetState == BluetoothProfile.STATE_DISCONNECTED) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(0);
                        reportHeadState(0, "bluetooth", "bluetooth headset disConnect");
                    }
                }
            }

        }
    };

    /**
     * Removes the earlier callback from the AudioManager it was registered on, so only one
     * callback is live, then registers a new one for this activity.
     */
    private static void getAndroidMStatus(Activity activity) {
        if (audioDeviceCallback != null) {
            callbackAudioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        }
        final AudioManager audioManager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        callbackAudioManager = audioManager;
        // Android calls onAudioDevicesAdded right after registration with the devices already
        // connected, so the type is also set when the activity starts.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback = new AudioDeviceCallback() {
            //此处的参数类型为数组
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                // Example: a batch of speaker plus wired headset sets type 1 and reports once; a
                // batch with only the speaker, while getDevices shows no headset, sets type 0
                // without a report. When one batch holds both headset kinds, the type of the last
                // one in the array stays.
                list.clear();
                for (AudioDeviceInfo deviceInfo :
                        addedDevices) {
                    HeLog.d(TAG + "onAudioDevicesAdded: " + deviceInfo.getType());
                    int i = deviceInfo.getType();
                    list.add(i);
                    if (i == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || i == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(2);
                        reportHeadState(1, "bluetooth", "bluetooth headset connect");

                    } else if (i == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(1);
                        reportHeadState(1, "wiredHeadset", "wiredHeadset  connect");

                    }
                }
                // If no headset is in this batch or still connected, the type falls back to speaker without a report.
                if (!list.contains(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) && !list.contains(AudioDeviceInfo.TYPE_BLUETOOTH_SCO) && !list.contains(AudioDeviceInfo.TYPE_WIRED_HEADSET) && !hasHeadset(audioManager)) {
                    HeSDKBaseInfo.getInstance().setHeadSetType(0);
                }
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                //此处的类型也为数组
                for (AudioDeviceInfo deviceInfo :
                        removedDevices) {
                    HeLog.d(TAG + "removedDevices: " + deviceInfo.getType());
                    int j = deviceInfo.getType();
                    // Each removed Bluetooth or wired headset sets the type to 0 and reports a
                    // disconnect; other removed types are only logged.
                    if (j == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || j == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(0);
                        reportHeadState(0, "bluetooth", "bluetooth headset disConnect");
                    } else if (j == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        HeSDKBaseInfo.getInstance().setHeadSetType(0);
                        reportHeadState(0, "wiredHeadset", "wiredHeadset  disConnect");
                    }

                }
            }
            //需要传入一个Handler，也可赋值为null

        }, null);
    }

    /**
     * Scans all input and output devices now known to the AudioManager and returns true at the
     * first Bluetooth A2DP, SCO or wired headset.
     */
    private static boolean hasHeadset(AudioManager audioManager) {
        for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            int t = deviceInfo.getType();
            if (t == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || t == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || t == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered on the activity's context; onDestroy clears isRegist and unregisters it.
     */
    private static void getStatus(Activity activity) {
        if (isRegist) {
            return;
        }
        isRegist = true;

        IntentFilter second = new IntentFilter();
        second.addAction(Intent.ACTION_HEADSET_PLUG);
        second.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        activity.registerReceiver(headSetReceiver, second);
    }

    /**
     * State 1 means connected and 0 disconnected; info is only logged, while state and type go on
     * to callBack.
     */
    public static void reportHeadState(int state, String type, String info) {
        HeLog.d(TAG + "上报: State: " + state + "  Type:" + type + "  Info:" + info);
        callBack(state, type);
    }

    /**
     * Looks up the helper class and its processBluetooth(int, String) method on each call and
     * invokes it on a fresh instance made with the no-argument constructor.
     */
    public static void callBack(int state, String type) {
        try {
            Class cls = Class.forName("com.misarel.hei.android.helper.HeSDKHardwareHelper");
            Method method = cls.getMethod("processBluetooth", int.class, String.class);
            Object model = cls.newInstance();
            method.invoke(model, state, type);
        } catch (Exception e) {
            HeLog.e(TAG, "包体异常，同步Core蓝牙信息失败", e);
        }

    }

    @Override
    public void attachBaseContextApplication(Application application, Context base) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Activity activity) {
        // Picks the audio device callback on API 23 and up and the broadcast receiver below it,
        // matching the branches in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getAndroidMStatus(activity);
        } else {
            getStatus(activity);

        }
    }

    @Override
    public void onCreateApplication(Application app) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // The receiver is unregistered below API 23, the audio callback on 23 and up.
        if (isRegist) {
            isRegist = false;
            activity.unregisterReceiver(headSetReceiver);
        }
        // The stored AudioManager must be the same object this activity returns, so destroying an
        // activity other than the one that registered leaves the callback in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioDeviceCallback != null
                && callbackAudioManager == activity.getSystemService(Activity.AUDIO_SERVICE)) {
            callbackAudioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            audioDeviceCallback = null;
            callbackAudioManager = null;
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
