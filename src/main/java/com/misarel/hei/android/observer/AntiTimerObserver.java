package com.misarel.hei.android.observer;

import com.misarel.hei.android.account.HeSDKCubeHelper;

/**
 * 防沉迷计时器：while the game is in the foreground it re-queries the anti-addiction result every
 * INTERVAL_MS (HeSDKCubeHelper.queryAntiResult, which itself acts only for a logged-in minor on the
 * CN node with the anti-addiction switch on, and reports with step "anti_timer"). Started when a
 * minor is detected and on every return to the foreground (which also queries at once), cancelled
 * in the background and on logout. The first tick comes one interval after the start.
 */
public class AntiTimerObserver extends RepeatingObserver {

    private static final long INTERVAL_MS = 5 * 60 * 1000L;

    private static volatile AntiTimerObserver instance;

    private AntiTimerObserver() {
        super("[AntiTimerObserver] ", INTERVAL_MS, INTERVAL_MS);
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

    @Override
    void onTick() {
        HeSDKCubeHelper.getInstance().queryAntiResult();
    }
}
