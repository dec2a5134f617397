/*
 * Keeps one main-thread polling loop that runs a caller-supplied task at a fixed interval.
 * setScheduledTask builds a self-reposting Runnable that checks isPolling both before running the
 * task and before rescheduling, so stopPolling takes effect even for a tick that is already
 * posted. The interval is fixed at construction: init applies its arguments only if it runs before
 * the first getInstance, and otherwise the one-second default stays until setInterval is called.
 */
package com.misarel.hei.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class HePollingUtils {

    private static volatile HePollingUtils instance;

    private Handler handler;
    private Runnable pollingRunnable;
    private Runnable scheduledTask; // 执行的任务
    private boolean isPolling = false;
    private long intervalMillis;

    private HePollingUtils(long interval, TimeUnit timeUnit) {
        this.intervalMillis = timeUnit.toMillis(interval);
        this.handler = new Handler(Looper.getMainLooper());
    }

    // 默认构造函数，设置一个默认的时间间隔
    private HePollingUtils() {
        this(1, TimeUnit.SECONDS); // 默认间隔 1 秒
    }

    public static HePollingUtils getInstance() {
        if (instance == null) {
            synchronized (HePollingUtils.class) {
                if (instance == null) {
                    instance = new HePollingUtils(); // 使用默认构造函数
                }
            }
        }
        return instance;
    }

    /**
     * 初始化轮询工具
     *
     * @param interval 轮询间隔
     * @param timeUnit 时间单位
     */
    public static void init(long interval, TimeUnit timeUnit) {
        // Does nothing once any instance exists, so after an earlier getInstance call the given
        // interval is ignored.
        if (instance == null) {
            synchronized (HePollingUtils.class) {
                if (instance == null) {
                    instance = new HePollingUtils(interval, timeUnit);
                }
            }
        }
    }

    /**
     * 设置要定时执行的任务
     *
     * @param runnable 任务
     */
    public void setScheduledTask(Runnable runnable) {
        // startPolling stays a no-op until this has been called, because pollingRunnable starts as
        // null.
        this.scheduledTask = runnable;

        // 创建 Runnable 来执行任务并继续轮询
        if (pollingRunnable != null) {
            handler.removeCallbacks(pollingRunnable);
        }
        this.pollingRunnable = new Runnable() {
            @Override
            public void run() {
                // 执行定时任务
                if (isPolling && scheduledTask != null) {
                    scheduledTask.run();
                }

                // 继续安排下一次执行
                if (isPolling && this == pollingRunnable) {
                    // intervalMillis is read again at each reschedule, so a changed value applies
                    // from the next cycle. A task replaced while it ran is not posted again.
                    handler.postDelayed(this, intervalMillis);
                }
            }
        };
        if (isPolling) {
            handler.postDelayed(pollingRunnable, intervalMillis);
        }
    }

    /**
     * 开始轮询并定时执行任务
     */
    public void startPolling() {
        if (!isPolling && pollingRunnable != null) {
            isPolling = true;
            // The first run is posted with no delay, so the task fires right away and then every
            // intervalMillis.
            handler.post(pollingRunnable);
        }
    }

    /**
     * 开始轮询并定时执行指定任务
     *
     * @param runnable 要执行的任务
     */
    public void startPolling(Runnable runnable) {
        setScheduledTask(runnable);
        startPolling();
    }

    /**
     * 停止轮询
     */
    public void stopPolling() {
        isPolling = false;
        if (handler != null && pollingRunnable != null) {
            handler.removeCallbacks(pollingRunnable); // 确保移除所有未执行的Runnable
        }
    }

    /**
     * 判断当前轮询状态
     *
     * @return true 如果当前正在轮询，否则 false
     */
    public boolean isPolling() {
        return isPolling;
    }

    /**
     * 设置新的轮询间隔
     *
     * @param interval 新的轮询间隔
     * @param timeUnit 时间单位
     */
    public void setInterval(long interval, TimeUnit timeUnit) {
        this.intervalMillis = timeUnit.toMillis(interval);
        // Restarting posts an immediate run, so changing the interval while polling also triggers
        // the task at once.
        if (isPolling) {
            stopPolling();
            startPolling(); // 重启轮询以应用新的间隔
        }
    }

    /**
     * 销毁单例实例，释放资源
     */
    public static void destroy() {
        if (instance != null) {
            instance.stopPolling();
            // After destroy, the next getInstance or init builds a fresh instance with no task and
            // its own interval.
            instance.scheduledTask = null;
            instance = null;
        }
    }
}
