/*
 * Stand-in for com.google.android.play.core.appupdate.AppUpdateManager (Play In-App Updates; the Play store is not reached here).
 * No update is ever available, so no update flow starts.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
        source.setResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
        return source.getTask();
    }

    /**
     * Returns false: the update is not available, so nothing is started.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, Activity activity, AppUpdateOptions options,
                                            int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}
