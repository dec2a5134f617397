package com.misarel.hei.android.observer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;

/**
 * 网络变化监听。The constructor registers the receiver on the activity; unRegister removes it.
 * The sticky broadcast delivered at registration only records the current state, so the callback
 * hears changes: onAvailable when a connection comes up, onLost when the last one goes.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "[NetworkReceiver] ";

    public interface NetworkCallback {
        void onAvailable();

        void onLost();
    }

    private final NetworkCallback callback;
    private Boolean connected;

    @SuppressWarnings("deprecation")
    public NetworkReceiver(Activity activity, NetworkCallback callback) {
        this.callback = callback;
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnect = NetworkUtils.isConnect(context);
        Boolean last = connected;
        connected = isConnect;
        if (last == null && isInitialStickyBroadcast()) {
            HeLog.d(TAG + "current network connected: " + isConnect);
            return;
        }
        if (last != null && last == isConnect) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (isConnect) {
            callback.onAvailable();
        } else {
            callback.onLost();
        }
    }

    public void unRegister(Activity activity) {
        activity.unregisterReceiver(this);
    }
}
