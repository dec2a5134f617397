package com.misarel.hei.android.observer;

import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.utils.HeLog;

/**
 * 防沉迷计时器：while the game is in the foreground it re-queries the anti-addiction result every
 * INTERVAL_MS (HeSDKCubeHelper.queryAntiResult, which itself acts only for a logged-in minor on the
 * CN node with the anti-addiction switch on, and reports with step "anti_timer"). Started when a
 * minor is detected and on every return to the foreground (which also queries at once), cancelled
 * in the background and on logout. The first tick comes one interval after the start.
 */
public class AntiTimerObserver {

    private static final String TAG = "[AntiTimerObserver] ";
    private static final long INTERVAL_MS = 5 * 60 * 1000L;

    private static volatile AntiTimerObserver instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            HeSDKCubeHelper.getInstance().queryAntiResult();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    private AntiTimerObserver() {
    }

    public static AntiTimerObserver getInstance() {
        if (instance == null) {
            synchronized (AntiTimerObserver.class) {
                if (instance == null) {
                    instance = new AntiTimerObserver();
                }
            }
        }
        return instance;
    }

    /**
     * Starting again while running does nothing.
     */
    public synchronized void startBgService() {
        if (running) {
            return;
        }
        HeLog.d(TAG + "startBgService");
        running = true;
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public synchronized void cancelBgService() {
        HeLog.d(TAG + "cancelBgService");
        running = false;
        handler.removeCallbacks(tick);
    }
}
