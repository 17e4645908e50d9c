/* Stand-in for the store's in-app review service, not the real API: the review sheet is not shown. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public final class ReviewManager {

    private static int launchCount;

    ReviewManager() {
    }

    /** How often a review flow was launched in this process. */
    public static int getLaunchCount() {
        return launchCount;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Only counts the call; activity and reviewInfo are ignored here, unlike the library.
        launchCount++;
        return new Task<>(null);
    }
}
