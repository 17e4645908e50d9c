/*
 * Stores a location's latitude, longitude, altitude and time in SharedPreferences under fixed
 * keys, and rebuilds a Location from them with the provider name "cache".
 */
package storage;

import android.content.SharedPreferences;
import android.location.Location;

/** Keeps the last location fix in preferences, for when no provider has one. */
public final class LocationCache {

    private static final String LATITUDE = "location.latitude";
    private static final String LONGITUDE = "location.longitude";
    private static final String ALTITUDE = "location.altitude";
    private static final String TIME = "location.time";

    /**
     * All four keys go into one editor, and apply() commits them together in the background;
     * loadLocation relies on their being present together.
     */
    public static void saveLocation(SharedPreferences prefs, Location location) {
        // Doubles are kept as their raw bits, since preferences hold no double.
        prefs.edit()
                .putLong(LATITUDE, Double.doubleToRawLongBits(location.getLatitude()))
                .putLong(LONGITUDE, Double.doubleToRawLongBits(location.getLongitude()))
                .putLong(ALTITUDE, Double.doubleToRawLongBits(location.getAltitude()))
                .putLong(TIME, location.getTime())
                .apply();
    }

    /** Returns null when no location was saved. */
    public static Location loadLocation(SharedPreferences prefs) {
        // The latitude key stands for all four because saveLocation writes them together; the 0
        // defaults below matter only if that does not hold.
        if (!prefs.contains(LATITUDE)) {
            return null;
        }
        Location location = new Location("cache");
        // longBitsToDouble exactly reverses doubleToRawLongBits, so each value comes back bit for
        // bit.
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(LATITUDE, 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(LONGITUDE, 0)));
        location.setAltitude(Double.longBitsToDouble(prefs.getLong(ALTITUDE, 0)));
        location.setTime(prefs.getLong(TIME, 0));
        return location;
    }
}
