package app.sensors;

import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {
    /**
     * getProviders(false) includes disabled providers. Returns null when no provider has a last
     * known fix.
     */
    public static Location getBestLocation(LocationManager lm, long minTimeMS, float minDistanceM) {
        Location bestLocation = null;
        for (String provider : lm.getProviders(false)) {
            Location location = lm.getLastKnownLocation(provider);
            if (isBetterLocation(location, bestLocation, minTimeMS, minDistanceM))
                bestLocation = location;
        }
        return bestLocation;
    }

    // Determines whether one location reading is better than the current location fix
    // param minTime time delta in milliseconds beyond which the newer reading always wins
    // param minDist largest accuracy loss in meters still accepted from a newer reading of the same provider
    public static boolean isBetterLocation(Location newLocation, Location currentBestLocation,
                                           long minTime, float minDist) {
        if (newLocation == null) return false;
        if (currentBestLocation == null) return true; // A new location is always better than no location
        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        if (timeDelta > minTime) return true; // If it's been more than minTime
            // since the current location, use the new location
        else if (timeDelta < -minTime) return false; // If the new location more than minTime millisecond older,
            // it must be worse.
        boolean isNewer = timeDelta > 0;
        // Check whether the new location fix is more or less accurate
        float accuracyDelta = newLocation.getAccuracy() - currentBestLocation.getAccuracy();
        // Accuracy is a radius in meters, so smaller is better. A fix at 20 against one at 50
        // gives -30, which counts as more accurate.
        boolean isMoreAccurate = accuracyDelta < 0;
        // With minTime 120000 and minDist 200, a fix 30 s newer from the same provider with
        // accuracy 100 against 50 (delta 50) is accepted. The same fix from another provider is
        // rejected.
        boolean isSignificantlyLessAccurate = accuracyDelta > minDist;
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());
        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) return true;
        else if (accuracyDelta == 0) return isNewer;
        else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Null-safe comparison in which two null providers count as the same.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        return (provider1 == null)
                ? provider2 == null
                : provider1.equals(provider2);
    }
}
