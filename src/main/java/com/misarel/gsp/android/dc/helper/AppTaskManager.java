/*
 * Keeps at most one periodic TimerTask scheduled on a shared java.util.Timer, building a fresh
 * task from the factory each time scheduling starts. cancel optionally runs the task once more on
 * the calling thread, then cancels it and purges the timer, after which schdule can start a new
 * task.
 */
package com.misarel.gsp.android.dc.helper;

import java.util.Timer;
import java.util.TimerTask;

public class AppTaskManager {
    private Timer timer;
    private TaskFactory factory;
    private long start;
    private long period;
    private TimerTask task;
    private boolean executeOnCancel;


    public AppTaskManager(Timer timer, TaskFactory factory, long start, long period, boolean executeOnCancel) {
        this.timer = timer;
        this.factory = factory;
        this.start = start;
        this.period = period;
        this.executeOnCancel = executeOnCancel;
    }

    /**
     * Does nothing while a task is held, so repeated calls never add a second schedule; start is
     * the first delay and period the interval, both in milliseconds.
     */
    public void schdule() {
        if (task == null) {
            task = factory.createTask();
            timer.schedule(task, start, period);
        }
    }

    /**
     * Clearing task is what lets schdule build a new one, since java.util.Timer rejects a
     * TimerTask that was already cancelled.
     */
    public void cancel() {
        if (task != null) {
            if (executeOnCancel)
                task.run();
            task.cancel();
            task = null;
            timer.purge();
        }
    }

    public interface TaskFactory {
        TimerTask createTask();
    }
}
