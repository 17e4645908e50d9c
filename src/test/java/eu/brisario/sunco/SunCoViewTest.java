/*
 * Checks SunCoView's drawing directly, without an activity: the heading label with its bearing
 * correction, the spacing of compass ticks for a view range, and the hour labels on a polar day.
 * It reads drawn text through SunCoActivityTest.draw and texts, which render at 1080 px wide on
 * the recording canvas.
 */
package eu.brisario.sunco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SunCoViewTest {

    /**
     * Built from code with null attributes, so the view keeps its defaults.
     */
    private final SunCoView view = new SunCoView(RuntimeEnvironment.getApplication(), null);

    /**
     * Sets a correction, turns the azimuth to -10.9 degrees and returns the last text drawn, which
     * the tests treat as the heading label.
     */
    private String headingLabel(float correction) {
        view.setBearingCorrection(correction);
        view.onOrientationChanged((float) Math.toRadians(-10.9), 0, 0);
        List<String> texts = SunCoActivityTest.texts(view);
        return texts.get(texts.size() - 1);
    }

    @Test
    public void headingLabelShowsTheBearingCorrection() {
        // -10.9 wraps to 349.1. Adding the correction gives 347.6, shown as 348, and 350.6, shown
        // as 351, each with the correction beside it.
        assertEquals("348\u00B0 -1.5\u00B0", headingLabel(-1.5f));
        assertEquals("351\u00B0 +1.5\u00B0", headingLabel(1.5f));
        // A correction of 0.04 is left out of the label, and 349.14 still rounds to 349.
        assertEquals("349\u00B0", headingLabel(0.04f));
    }

    @Test
    public void viewRangeSpreadsTheCompassTicks() {
        ShadowCanvas canvas = SunCoActivityTest.draw(view);
        // Tick 10° sits 10 degrees right of the middle: 1080 / 50 px a degree.
        assertEquals(540 + 216, tickX(canvas, "10\u00B0"), 0.01);
        // A range of 100 halves the pixels a degree to 10.8, so the 10° tick sits 108 px right of
        // the middle.
        view.setViewRange(100, 100);
        assertEquals(540 + 108, tickX(SunCoActivityTest.draw(view), "10\u00B0"), 0.01);
    }

    /**
     * Returns the x of the first drawn text equal to the label, and fails the test if none was
     * drawn.
     */
    private static float tickX(ShadowCanvas canvas, String label) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals(label)) {
                return canvas.getDrawnTextEvent(i).x;
            }
        }
        throw new AssertionError(label + " not drawn");
    }

    @Test
    public void polarDayAfterNoonDrawsTheMorningHours() {
        // Keeps today's year and current minutes but moves the time to June 21 at 15:00 local
        // time.
        GregorianCalendar afternoon = new GregorianCalendar();
        afternoon.set(Calendar.MONTH, Calendar.JUNE);
        afternoon.set(Calendar.DAY_OF_MONTH, 21);
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        Location svalbard = new Location("gps");
        // At 78.22° N the sun stays up all day around the June solstice.
        svalbard.setLatitude(78.22);
        svalbard.setLongitude(15.65);

        // Only the selected date is drawn, not today.
        view.setShowToday(false);
        view.setSelectedDate(true, afternoon.getTimeInMillis());
        view.setLocation(svalbard);

        // Matches hour labels 0:00 through 11:00. At least ten must be drawn even though the
        // selected time is already afternoon.
        long morningHours = SunCoActivityTest.texts(view).stream().filter(t -> t.matches("([0-9]|1[01]):00")).count();
        assertTrue(morningHours >= 10);
    }
}
