/*
 * Lets an activity learn, by tag, which rating dialog was closed.
 */
package app.rating;

public interface RatingDismissListener {
    void onDialogClosed(String tag);
}
