/*
 * Subclasses give a log tag, the gap between ticks and the delay before the first one.
 * startBgService posts the one shared tick runnable, each tick calls onTick and posts itself
 * again, and cancelBgService clears running and removes the pending post.
 */
package com.misarel.hei.android.observer;

import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.utils.HeLog;

/**
 * A task repeated on the main looper every interval while started (TimerObserver,
 * AntiTimerObserver). Starting again while running does nothing.
 */
abstract class RepeatingObserver {

    private final String tag;
    private final long intervalMs;
    private final long firstDelayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Catches a tick that was already running or posted when cancelBgService came.
            // Returning here ends the chain, since nothing posts it again.
            if (!running) {
                return;
            }
            onTick();
            // Posted again only after onTick returns, so each gap counts from the end of the
            // previous tick's work.
            handler.postDelayed(this, intervalMs);
        }
    };

    RepeatingObserver(String tag, long intervalMs, long firstDelayMs) {
        this.tag = tag;
        this.intervalMs = intervalMs;
        this.firstDelayMs = firstDelayMs;
    }

    abstract void onTick();

    public synchronized void startBgService() {
        if (running) {
            return;
        }
        HeLog.d(tag + "startBgService");
        running = true;
        handler.postDelayed(tick, firstDelayMs);
    }

    public synchronized void cancelBgService() {
        HeLog.d(tag + "cancelBgService");
        running = false;
        handler.removeCallbacks(tick);
    }
}
