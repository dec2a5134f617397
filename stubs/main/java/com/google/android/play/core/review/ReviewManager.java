/*
 * Stand-in for com.google.android.play.core.review.ReviewManager (Play In-App Review; the Play store is not reached here).
 * Requesting a review flow gives one; launching it completes, as the store's does, without saying
 * whether the player wrote a review. The launch is logged under the tag PlayReview.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
    private static final String TAG = "PlayReview";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        source.setResult(new ReviewInfo());
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d(TAG, "review flow launched over " + activity.getClass().getName());
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
