/*
 * Offers Google Play in-app update and in-app review through the UIAdapterBase hooks, and reports
 * both as available. appUpdate asks Play for update info asynchronously and, when an update is
 * available, starts an immediate update flow whose result comes back with RC_CODE_APPUPDATE.
 * onActivityResult only logs a non-OK outcome of that flow. openReview requests review info and,
 * on success, launches the review flow over the given activity; a failed request is logged.
 */
package com.misarel.hei.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.misarel.hei.adapter.function.UIAdapterBase;
import com.misarel.hei.android.utils.HeLog;

public class UIAdapterGooglePlay extends UIAdapterBase {

    /**
     * Request code for the update flow; results must reach onActivityResult with this value
     * unchanged for the failure log to fire.
     */
    public static final int RC_CODE_APPUPDATE = 2005;
    private static final String TAG = "[UIGooglePlay]";

    @Override
    public boolean hasReview() {
        return true;
    }

    @Override
    public boolean hasAppUpdate() {
        return true;
    }

    @Override
    public void appUpdate(final Activity activity) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        // Only a success listener is attached, so if Play cannot return update info nothing
        // happens and nothing is logged.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Any other state, such as no update or a developer-triggered update already in
                // progress, leaves the app running without an update prompt.
                if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE) {
                    try {
                        // IMMEDIATE runs a full-screen blocking update, and allowing asset pack
                        // deletion lets Play remove asset packs when storage is short.
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                activity,
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(true).build(),
                                RC_CODE_APPUPDATE
                        );
                    } catch (IntentSender.SendIntentException e) {
                        HeLog.e(TAG, "App 更新失败", e);
                    }
                }
            }
        });
    }

    /**
     * Requests with other codes pass through without any action.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_CODE_APPUPDATE) {
            // With an immediate update, any code other than RESULT_OK, such as a user cancel, is
            // only logged, and no retry is started here.
            if (resultCode != Activity.RESULT_OK) {
                HeLog.e(TAG + "Update flow failed! Result code: " + resultCode);
            }
        }
    }

    @Override
    public void openReview(Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // The review flow's completion listener takes no action, so the caller is
                    // never told whether a review was shown.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                        }
                    });
                } else {
                    HeLog.e(TAG, "openReview failed ", task.getException());
                }
            }
        });
    }
}
