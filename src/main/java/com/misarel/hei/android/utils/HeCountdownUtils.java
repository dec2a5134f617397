/*
 * Runs one app-wide countdown whose end is stored as a SystemClock.elapsedRealtime deadline, so
 * changes to the wall clock do not shift it. setCountdown, modifyRemainingTime and addTime move
 * that deadline and send the listener an immediate update. startUpdating then drives
 * updateCountdown, which reposts itself on a main-looper Handler every second and recomputes the
 * remaining seconds from the deadline each time instead of decrementing a counter. When the
 * deadline passes, the listener gets a last update with 0 and then onCountdownComplete, and
 * stopCountdown resets the deadline to -1. isRunning and listener are not synchronized, while the
 * loop itself always runs on the main looper.
 */
package com.misarel.hei.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class HeCountdownUtils {

    private static final String TAG = "[HeCountdownUtils]";
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully
     * constructed object visible to other threads.
     */
    private static volatile HeCountdownUtils instance;

    // 状态变量
    private boolean isRunning = false;

    // 回调接口
    private OnCountdownUpdateListener listener;

    // 更新任务
    private Handler mainHandler;
    /**
     * The same instance is reused for every postDelayed, which is what lets removeCallbacks in
     * stopUpdating cancel a pending tick.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };

    // 使用系统时间戳记录倒计时结束时间（避免时间跳变问题）
    private AtomicLong targetElapsedTimeMs = new AtomicLong(-1); // 目标时间戳
    /**
     * Cached copy of the last set or computed remaining value, read by getCurrentSettingSeconds;
     * the live value always comes from the deadline. A deadline of -1, or any value <= 0, means no
     * countdown is set.
     */
    private AtomicLong currentRemainingSeconds = new AtomicLong(0); // 当前剩余秒数（便于快速访问）

    /**
     * 倒计时更新回调接口
     */
    public interface OnCountdownUpdateListener {
        /**
         * 倒计时更新时调用
         *
         * @param remainingSeconds 剩余秒数
         * @param formattedTime    格式化后的时间字符串 HH:mm:ss
         */
        void onCountdownUpdate(long remainingSeconds, String formattedTime);

        /**
         * 倒计时完成时调用
         */
        void onCountdownComplete();
    }

    /**
     * Bound to the main looper, so every tick after the first, and its listener callbacks, run on
     * the UI thread no matter which thread called getInstance first.
     */
    private HeCountdownUtils() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static HeCountdownUtils getInstance() {
        if (instance == null) {
            synchronized (HeCountdownUtils.class) {
                if (instance == null) {
                    instance = new HeCountdownUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 设置倒计时时间（基于秒）
     *
     * @param seconds 倒计时总秒数
     */
    public void setCountdown(long seconds) {
        // 记录目标系统时间戳（避免时间跳变问题）
        long targetTimeMs = getElapsedRealtime() + TimeUnit.SECONDS.toMillis(seconds);
        // Deadline = now + seconds; for example, elapsed 100000 ms with 90 seconds gives 190000
        // ms. When the loop is not already running, a value <= 0 does not start it, so the
        // countdown simply reads 0 and no complete callback is sent.
        targetElapsedTimeMs.set(targetTimeMs);
        currentRemainingSeconds.set(seconds);

        HeLog.d(TAG, "设置倒计时: " + seconds + "秒, 目标时间戳: " + targetTimeMs);

        // Starting the loop runs the first tick synchronously, so the listener can get one update
        // from updateCountdown and then a second one from the call below.
        if (!isRunning && seconds > 0) {
            startUpdating();
        }

        // 立即更新一次回调
        if (listener != null) {
            listener.onCountdownUpdate(seconds, formatTime(seconds));
        }
    }

    // 修改剩余时间（与 setCountdown 同样重设目标时间戳）
    public void modifyRemainingTime(long seconds) {
        // Negative input is clamped to 0, so on this path a zero countdown always ends with
        // onCountdownComplete, unlike setCountdown.
        if (seconds < 0) seconds = 0;
        // 更新目标时间戳
        long newTargetTime = getElapsedRealtime() + TimeUnit.SECONDS.toMillis(seconds);
        targetElapsedTimeMs.set(newTargetTime);
        currentRemainingSeconds.set(seconds);

        HeLog.d(TAG, "修改剩余时间为: " + seconds + "秒");

        // 立即触发回调
        if (listener != null) {
            listener.onCountdownUpdate(seconds, formatTime(seconds));
        }

        // 如果时间为0，停止倒计时并通知完成
        if (seconds == 0) {
            // stopCountdown runs before the complete callback, so the listener already sees the
            // deadline cleared and isCountdownActive returning false.
            stopCountdown();
            if (listener != null) {
                listener.onCountdownComplete();
            }
        } else if (!isRunning) {
            startUpdating();
        }
    }

    /**
     * 增加时间
     *
     * @param seconds 要增加的秒数
     */
    public void addTime(long seconds) {
        long currentTarget = targetElapsedTimeMs.get();
        // Only an existing deadline is extended; with none (-1), control falls through to
        // setCountdown. Adding to the old deadline instead of to now keeps the fraction of the
        // current second: 12.4 s left plus 30 gives 42.4 s, reported as 43. This branch does not
        // start a stopped loop.
        if (currentTarget > 0) {
            long newTarget = currentTarget + TimeUnit.SECONDS.toMillis(seconds);
            targetElapsedTimeMs.set(newTarget);

            // 更新当前剩余秒数
            long newRemaining = getRemainingSeconds();
            currentRemainingSeconds.set(newRemaining);

            HeLog.d(TAG, "增加时间: " + seconds + "秒, 新剩余时间: " + newRemaining + "秒");

            // 立即更新回调
            if (listener != null) {
                listener.onCountdownUpdate(newRemaining, formatTime(newRemaining));
            }
        } else {
            // 如果倒计时未开始，则设置新的倒计时
            setCountdown(seconds);
        }
    }

    /**
     * 获取当前剩余秒数
     *
     * @return 剩余秒数
     */
    public long getRemainingSeconds() {
        long target = targetElapsedTimeMs.get();
        // An unset deadline reports 0.
        if (target <= 0) {
            return 0;
        }

        long currentTime = getElapsedRealtime();
        // The result is rounded up, so 2001 ms left reads as 3, and only a passed deadline reads
        // as 0, which the loop treats as finished.
        long remainingMs = target - currentTime;

        if (remainingMs <= 0) {
            return 0;
        }

        // 计算剩余秒数（向上取整）
        return (remainingMs + 999) / 1000;
    }

    /**
     * 将秒数格式化为 HH:mm:ss 字符串
     *
     * @param seconds 秒数
     * @return 格式化后的时间字符串
     */
    private String formatTime(long seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        }

        // Hours do not wrap at 24; for example, 90061 seconds formats as 25:01:01.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

    /**
     * 获取当前剩余时间的格式化字符串
     *
     * @return 格式化后的时间字符串
     */
    public String getFormattedRemainingTime() {
        return formatTime(getRemainingSeconds());
    }

    /**
     * 设置倒计时更新监听器
     *
     * @param listener 回调监听器
     */
    public void setOnCountdownUpdateListener(OnCountdownUpdateListener listener) {
        this.listener = listener;

        // 如果已有监听器且倒计时正在运行，立即触发一次回调
        if (listener != null && isRunning) {
            // This runs only while the loop is running; a listener set while paused or stopped
            // waits for the next explicit update.
            long remainingSeconds = getRemainingSeconds();
            listener.onCountdownUpdate(remainingSeconds, formatTime(remainingSeconds));
        }
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        // With the deadline cleared, getRemainingSeconds returns 0, so resumeUpdates and
        // isCountdownActive treat the countdown as over.
        stopUpdating();
        targetElapsedTimeMs.set(-1);
        currentRemainingSeconds.set(0);
        HeLog.d(TAG, "停止倒计时");
    }

    /**
     * 暂停更新（倒计时时间继续计算，但不触发回调）
     */
    public void pauseUpdates() {
        // The deadline is kept, so time keeps passing while paused and the first tick after resume
        // reports the time actually left.
        stopUpdating();
    }

    /**
     * 恢复更新
     */
    public void resumeUpdates() {
        // If the deadline passed during the pause, the loop is not restarted, so no completion
        // callback is sent.
        if (getRemainingSeconds() > 0) {
            startUpdating();
        }
    }

    /**
     * 检查倒计时是否处于活动状态
     *
     * @return true 如果还有剩余时间
     */
    public boolean isCountdownActive() {
        return getRemainingSeconds() > 0;
    }

    /**
     * 获取最近记录的剩余秒数
     *
     * @return 当前剩余秒数
     */
    public long getCurrentSettingSeconds() {
        // Returns the cached value, which can lag the deadline by up to one tick and stays frozen
        // while updates are paused.
        return currentRemainingSeconds.get();
    }

    // ========== 私有方法 ==========

    /**
     * 启动更新循环
     */
    private void startUpdating() {
        // This guard prevents a second self-reposting chain, which would otherwise post two ticks
        // per second.
        if (isRunning) {
            return;
        }
        isRunning = true;
        // The first tick runs at once on the caller's thread; later ticks run on the main thread.
        updateCountdown();
    }

    /**
     * 停止更新循环
     */
    private void stopUpdating() {
        isRunning = false;
        mainHandler.removeCallbacks(countdownRunnable);
    }

    /**
     * 更新倒计时并按秒回调
     */
    private void updateCountdown() {
        // Drops a tick that was already dequeued after stopUpdating cleared the flag.
        if (!isRunning) {
            return;
        }

        // Ticks come about one second apart, but the value is always recomputed from the deadline,
        // so Handler delays never build up into drift.
        long remainingSeconds = getRemainingSeconds();
        String formattedTime = formatTime(remainingSeconds);

        // 更新当前剩余秒数
        currentRemainingSeconds.set(remainingSeconds);

        // 触发回调
        if (listener != null) {
            listener.onCountdownUpdate(remainingSeconds, formattedTime);
        }

        // 如果时间到了，通知完成并停止
        if (remainingSeconds <= 0) {
            // The order is: final update with 0, then onCountdownComplete, then stopCountdown
            // clears the state and removes pending ticks.
            HeLog.d(TAG, "倒计时结束");
            if (listener != null) {
                listener.onCountdownComplete();
            }
            stopCountdown();
            return;
        }

        // 安排下一次更新（延迟1秒）
        mainHandler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * 获取基于系统启动时间的毫秒数（避免系统时间修改影响）
     */
    private long getElapsedRealtime() {
        // Milliseconds since boot, counting deep sleep, so neither manual clock changes nor device
        // sleep distort the deadline.
        return SystemClock.elapsedRealtime();
    }

}
