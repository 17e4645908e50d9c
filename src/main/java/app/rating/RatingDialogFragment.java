/*
 * Builds a rating dialog from arguments stored by newInstance: a title, a caller-supplied layout
 * and two buttons. The positive button opens the market URL with ACTION_VIEW. The negative one
 * pushes the launch counter in the adId preferences file far below any threshold. Either button
 * then notifies the host activity through RatingDismissListener, passing the fragment's tag.
 */
package app.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.ids.ResourceIds;

// Fragment that displays rating dialog
public class RatingDialogFragment extends DialogFragment {
    /**
     * Arguments go in a Bundle so they are available again when the fragment is recreated; the
     * keys must match those read in onCreateDialog.
     */
    public static RatingDialogFragment newInstance(String adId, int layoutId, String marketUrl) {
        RatingDialogFragment fragment = new RatingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("adID", adId);
        bundle.putInt("layoutID", layoutId);
        bundle.putString("marketURL", marketUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set up variables
        final String adId = getArguments().getString("adID");
        final int layoutId = getArguments().getInt("layoutID");
        final String marketUrl = getArguments().getString("marketURL");
        // Create the dialog
        AlertDialog.Builder ratingDialog = new AlertDialog.Builder(getActivity());
        ratingDialog.setTitle(ResourceIds.dialogTitle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated with no parent, since the dialog supplies its own container.
        ratingDialog.setView(inflater.inflate(layoutId, null));
        ratingDialog.setPositiveButton(ResourceIds.positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                startActivity(intent);
                // RatingPrompt shows the dialog with adId as its tag, so the listener receives
                // that id.
                if (getActivity() instanceof RatingDismissListener)
                    ((RatingDismissListener) getActivity()).onDialogClosed(getTag());
            }
        });
        ratingDialog.setNegativeButton(ResourceIds.negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Prevent from showing again
                SharedPreferences sp = getActivity().getSharedPreferences(adId, Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                // RatingPrompt adds 1 per launch starting from this value, so reaching even a
                // threshold of 0 takes over two billion launches.
                spe.putInt("launches", Integer.MIN_VALUE);
                spe.apply();
                if (getActivity() instanceof RatingDismissListener)
                    ((RatingDismissListener) getActivity()).onDialogClosed(getTag());
            }
        });
        return ratingDialog.create();
    }
}
