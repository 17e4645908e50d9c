/*
 * Checks calculateSolarPosition against a fixed example to 0.0001 degrees for zenith and azimuth,
 * and calculateSunTimes for the same place to 3 seconds for sunrise, transit and sunset. It also
 * checks that a polar day at latitude 78 yields only a transit.
 */
package app.astronomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Checked against the published example of the Solar Position Algorithm. */
public class SolarCalculatorTest {

    /**
     * A fixed offset of -7 h with no daylight saving, so expected local times need no zone rules.
     */
    private static final TimeZone GOLDEN = TimeZone.getTimeZone("GMT-07:00");

    private static GregorianCalendar at(TimeZone zone, int year, int month, int day, int hour, int minute, int second) {
        GregorianCalendar time = new GregorianCalendar(zone);
        // clear() zeroes the milliseconds, so equal arguments always give equal instants; months
        // count from zero, as in Calendar.
        time.clear();
        time.set(year, month, day, hour, minute, second);
        return time;
    }

    @Test
    public void positionOfThePublishedExample() {
        // After the time come latitude, longitude (west negative), elevation, deltaT in seconds,
        // pressure in hPa and temperature in degrees Celsius.
        AzimuthZenith position = SolarCalculator.calculateSolarPosition(at(GOLDEN, 2003, 9, 17, 12, 30, 30),
                39.742476, -105.1786, 1830.14, 67, 820, 11);

        assertEquals(50.11162, position.getZenithAngle(), 0.0001);
        assertEquals(194.34024, position.getAzimuth(), 0.0001);
    }

    @Test
    public void sunTimesOfThePublishedExample() {
        GregorianCalendar[] times = SolarCalculator.calculateSunTimes(at(GOLDEN, 2003, 9, 17, 12, 30, 30),
                39.742476, -105.1786, 67);

        // Each of the three times may differ from the expected one by at most 3000 ms.
        assertEquals(at(GOLDEN, 2003, 9, 17, 6, 12, 43).getTimeInMillis(), times[0].getTimeInMillis(), 3000);
        assertEquals(at(GOLDEN, 2003, 9, 17, 11, 46, 4).getTimeInMillis(), times[1].getTimeInMillis(), 3000);
        assertEquals(at(GOLDEN, 2003, 9, 17, 17, 18, 51).getTimeInMillis(), times[2].getTimeInMillis(), 3000);
    }

    @Test
    public void polarDayHasATransitButNoSunriseOrSunset() {
        // Month 5 is June; at latitude 78 the sun stays above the horizon, so cosH0 falls outside
        // -1..1 and only the transit is computed.
        GregorianCalendar[] times = SolarCalculator.calculateSunTimes(
                at(TimeZone.getTimeZone("UTC"), 2026, 5, 21, 15, 0, 0), 78, 15, 69);

        assertNull(times[0]);
        assertNotNull(times[1]);
        assertNull(times[2]);
    }
}
