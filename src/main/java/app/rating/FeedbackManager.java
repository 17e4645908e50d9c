/*
 * Counts launches in a private preferences file and asks Play's in-app review API for a review
 * when the count reaches a stored threshold. setLaunchThresholds stores two thresholds, one for
 * the first prompt and one for later ones. showFeedbackIfNeeded reads them, updates the counter
 * and then starts the request.
 */
package app.rating;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class FeedbackManager {

    /**
     * Thresholds missing from the file read as 0, so without this call the first
     * showFeedbackIfNeeded is already due.
     */
    public static void setLaunchThresholds(Context context, int firstPrompt, int normal) {
        SharedPreferences sp = context.getSharedPreferences("FeedbackManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("launchesUntilFirstPrompt", firstPrompt)
                .putInt("launchesUntilPrompt", normal)
                .apply();
    }

    private static void launchReviewFlow(ReviewManager reviewManager, Activity activity, Task<ReviewInfo> task) {
        // A failed request is dropped without launching anything.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(activity, reviewInfo);
        }
    }

    public static void showFeedbackIfNeeded(Activity activity) {
        // Load preferences
        SharedPreferences sp = activity.getSharedPreferences("FeedbackManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        int launches = sp.getInt("launches", 0) + 1;
        // Check if it is due
        boolean firstLaunch = sp.getBoolean("firstLaunch", true);
        // Example: with a first threshold of 3, calls one and two store 1 and 2; the third call is
        // due, clears firstLaunch and stores 0.
        boolean due = firstLaunch ?
                launches >= sp.getInt("launchesUntilFirstPrompt", 0) :
                launches >= sp.getInt("launchesUntilPrompt", 0);
        // If it is due, set firstLaunch to false, reset counter and request a review
        // Otherwise, count up launches
        if (due) {
            if (firstLaunch) spe.putBoolean("firstLaunch", false);
            launches = 0;
        }
        spe.putInt("launches", launches);
        // The counter is saved before the review request, so it is updated whatever the request's
        // outcome.
        spe.apply();
        if (due) {
            ReviewManager reviewManager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> launchReviewFlow(reviewManager, activity, task));
        }
    }
}
