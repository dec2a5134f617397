package com.misarel.hei.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misarel.hei.android.utils.HeLog;

/**
 * Long-running work that MyFirebaseMessagingService schedules with WorkManager for every data
 * message. The data is handed to the game through the push callback; the job has no work of its
 * own beyond logging, and succeeds.
 */
public class MyWorker extends Worker {

    private static final String TAG = "[MyWorker] ";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        HeLog.d(TAG + "Performing long running task in scheduled job");
        return Result.success();
    }
}
