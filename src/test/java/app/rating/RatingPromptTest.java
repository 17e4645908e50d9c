/*
 * Drives RatingPrompt against a host activity that records the tag of the dialog that closed.
 * prompt() counts one launch and idles the main looper. shownDialog() lowers the first threshold
 * to 1 so the dialog shows at once. The tests check when the dialog appears, its title and button
 * texts, that rating opens the market URL, and that declining stops all later prompts.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.brisario.sunco.R;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private static final String MARKET_URL = "market://details?id=eu.brisario.sunco";

    /** A host that hears when the dialog closes. */
    public static class HostActivity extends Activity implements RatingDismissListener {
        /**
         * Tag passed to onDialogClosed; it stays null until a dialog closes.
         */
        String closedTag;

        @Override
        public void onDialogClosed(String tag) {
            closedTag = tag;
        }
    }

    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    private boolean prompt() {
        boolean shown = RatingPrompt.showPromptIfDue(host, "rating", android.R.layout.simple_list_item_1, MARKET_URL);
        // Idling runs what the prompt posted to the main looper before the caller checks for a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private AlertDialog shownDialog() {
        RatingPrompt.setLaunchThresholds(host, "rating", 1, 5);
        assertTrue(prompt());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void promptShowsOnceTheLaunchesReachTheThreshold() {
        // The first prompt falls due on the second launch: the first call shows nothing and the
        // second shows the dialog.
        RatingPrompt.setLaunchThresholds(host, "rating", 2, 5);

        assertFalse(prompt());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(prompt());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(host.getString(R.string.rating_title), shadowOf(dialog).getTitle().toString());
        assertEquals(host.getString(R.string.rating_rate), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(host.getString(R.string.rating_decline), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void positiveButtonOpensTheMarketAndTellsTheHost() {
        // Clicking and then idling lets the click's work finish before the started activity and
        // the closed tag are read.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records started activities instead of starting them, so the intent can be
        // read back here.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(MARKET_URL, started.getDataString());
        assertEquals("rating", host.closedTag);
    }

    @Test
    public void negativeButtonStopsEveryLaterPrompt() {
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("rating", host.closedTag);
        // Ten more launches is twice the normal threshold of 5, so a prompt would have come due if
        // declining had not stopped them.
        for (int i = 0; i < 10; i++) {
            assertFalse(prompt());
        }
    }
}
