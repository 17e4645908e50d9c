package app.ids2;

// Drawable IDs
public final class DrawableIds {

    // All Drawable IDs for use within the app.
    public final static int rateIconResId;
    public final static int rateButtonResId;
    public final static int rateBackgroundResId;

    static {
        // Fixed numeric resource IDs that must match the build's generated resource table.
        rateIconResId = 2131230836;
        rateButtonResId = 2131230929;
        rateBackgroundResId = 2131230983;
    }
}
