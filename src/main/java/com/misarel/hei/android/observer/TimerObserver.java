package com.misarel.hei.android.observer;

import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.crash.CrashUpload;
import com.misarel.hei.android.utils.HeLog;

/**
 * SDK 前台定时器：runs while the game is in the foreground (started after privacy consent and on
 * every return to the foreground, cancelled in the background). Each tick runs the crash/log
 * service (CrashUpload.logService: it flushes the error-log cache and uploads pending crash and log
 * files every fourth tick). The first tick runs at once.
 */
public class TimerObserver {

    private static final String TAG = "[TimerObserver] ";
    private static final long INTERVAL_MS = 60 * 1000L;

    private static volatile TimerObserver instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            CrashUpload.getInstance().logService();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    private TimerObserver() {
    }

    public static TimerObserver getInstance() {
        if (instance == null) {
            synchronized (TimerObserver.class) {
                if (instance == null) {
                    instance = new TimerObserver();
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
        handler.post(tick);
    }

    public synchronized void cancelBgService() {
        HeLog.d(TAG + "cancelBgService");
        running = false;
        handler.removeCallbacks(tick);
    }
}
