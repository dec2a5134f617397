/*
 * Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review; the Play store is not reached here).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
