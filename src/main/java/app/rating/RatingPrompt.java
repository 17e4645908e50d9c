package app.rating;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;

// Counts launches and shows the rating dialog once enough launches have passed
public class RatingPrompt {
    /**
     * Each call counts one launch and returns true only when the dialog is shown.
     */
    public static boolean showPromptIfDue(Activity activity, String adId, int layoutId,
                                          String marketUrl) {
        // Load preferences
        SharedPreferences sp = activity.getSharedPreferences(adId, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        int launches = sp.getInt("launches", 0) + 1;
        // Check if it is due
        boolean firstLaunch = sp.getBoolean("firstLaunch", true);
        // Unset thresholds default to 0, so the prompt is due on every call. With a threshold of 3
        // and a stored count of 2, this call gives 3, is due, and resets the count to 0.
        boolean due = firstLaunch ?
                launches >= sp.getInt("launchesUntilFirstPrompt", 0) :
                launches >= sp.getInt("launchesUntilPrompt", 0);
        // If it is due, set firstLaunch to false, reset counter and show dialog
        // Otherwise, count up launches
        if (due) {
            if (firstLaunch) spe.putBoolean("firstLaunch", false);
            launches = 0;
        }
        spe.putInt("launches", launches);
        spe.apply();
        if (due) {
            DialogFragment rdf = RatingDialogFragment.newInstance(adId, layoutId, marketUrl);
            // Not cancelable, so only the two buttons close the dialog.
            rdf.setCancelable(false);
            // adId becomes the fragment tag that is passed back to onDialogClosed.
            rdf.show(activity.getFragmentManager(), adId);
        }
        return due;
    }

    public static void setLaunchThresholds(Context context, String adId, int firstPrompt, int normal) {
        SharedPreferences sp = context.getSharedPreferences(adId, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("launchesUntilFirstPrompt", firstPrompt)
                .putInt("launchesUntilPrompt", normal)
                .apply();
    }
}
