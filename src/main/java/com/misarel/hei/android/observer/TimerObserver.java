package com.misarel.hei.android.observer;

import com.misarel.hei.android.crash.CrashUpload;

/**
 * SDK 前台定时器：runs while the game is in the foreground (started after privacy consent and on
 * every return to the foreground, cancelled in the background). Each tick runs the crash/log
 * service (CrashUpload.logService: it flushes the error-log cache and uploads pending crash and log
 * files every fourth tick). The first tick runs at once.
 */
public class TimerObserver extends RepeatingObserver {

    private static final long INTERVAL_MS = 60 * 1000L;

    private static volatile TimerObserver instance;

    private TimerObserver() {
        super("[TimerObserver] ", INTERVAL_MS, 0);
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

    @Override
    void onTick() {
        CrashUpload.getInstance().logService();
    }
}
