/*
 * Collects three view ids and the rating dialog's title and button string ids from the Android
 * resource class R as constants.
 */
package app.ids;

public final class ResourceIds {

    public static final int firstId = R.id.timeZoneInfo;

    public static final int secondId = R.id.solarMapElevationTitle;

    public static final int thirdId = R.id.refreshTime;

    public static final int dialogTitle = R.string.rating_title;

    public static final int positiveButton = R.string.rating_rate;

    public static final int negativeButton = R.string.rating_decline;
}
