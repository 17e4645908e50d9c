/*
 * Checks that FeedbackManager launches a review once the first launch threshold is reached and
 * then again after each normal threshold. Launches are counted through ReviewManager's static
 * launch counter.
 */
package app.rating;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {

    @Test
    public void reviewFollowsTheFirstThenTheNormalThreshold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackManager.setLaunchThresholds(activity, 2, 3);
        // Cumulative reviews after each call, with thresholds 2 and 3: the first review comes on
        // call 2, then on calls 5 and 8.
        int[] expected = { 0, 1, 1, 1, 2, 2, 2, 3 };

        // The counter is static and lasts for the whole process, so only the difference from this
        // starting value is compared.
        int before = ReviewManager.getLaunchCount();
        for (int launches : expected) {
            FeedbackManager.showFeedbackIfNeeded(activity);
            assertEquals(launches, ReviewManager.getLaunchCount() - before);
        }
    }
}
