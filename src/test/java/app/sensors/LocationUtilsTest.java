/*
 * Pins down the rules of LocationUtils.isBetterLocation. Each candidate fix differs only in
 * provider, time and accuracy, and is compared against one GPS fix with accuracy 50 at time
 * 1000000.
 */
package app.sensors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    /**
     * Two minutes in milliseconds; fixes further apart in time than this are judged by time alone.
     */
    private static final long MIN_TIME = 120000;
    /**
     * A newer fix from the same provider may be at most this much less accurate: 50 + 200 + 1 =
     * 251 already fails.
     */
    private static final float MIN_DIST = 200;

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    private static boolean better(Location newLocation, Location current) {
        return LocationUtils.isBetterLocation(newLocation, current, MIN_TIME, MIN_DIST);
    }

    @Test
    public void isBetterLocationWeighsTimeAccuracyAndProvider() {
        Location current = fix("gps", 1000000, 50);

        // A null new fix never wins, and any fix beats a missing current one.
        assertFalse(better(null, current));
        assertTrue(better(current, null));
        // Beyond minTime, time alone decides.
        assertTrue(better(fix("network", 1000000 + MIN_TIME + 1, 5000), current));
        assertFalse(better(fix("gps", 1000000 - MIN_TIME - 1, 1), current));
        // Within minTime, accuracy first.
        assertTrue(better(fix("network", 1000000 - 30000, 20), current));
        // With equal accuracy, the newer fix wins and the older one loses.
        assertTrue(better(fix("gps", 1000000 + 30000, 50), current));
        assertFalse(better(fix("gps", 1000000 - 30000, 50), current));
        // A newer, less accurate fix only from the same provider and within minDist.
        assertTrue(better(fix("gps", 1000000 + 30000, 100), current));
        assertFalse(better(fix("network", 1000000 + 30000, 100), current));
        assertFalse(better(fix("gps", 1000000 + 30000, 50 + MIN_DIST + 1), current));
        // An older, less accurate fix loses even from the same provider.
        assertFalse(better(fix("gps", 1000000 - 30000, 100), current));
    }
}
