package app.ids;

public final class ResourceIds {

    public static final int firstId = R.id.timeZoneInfo;

    public static final int secondId = R.id.solarMapElevationTitle;

    public static final int thirdId = R.id.refreshTime;
}
