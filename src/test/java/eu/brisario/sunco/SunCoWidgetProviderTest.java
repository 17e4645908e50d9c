/*
 * Checks SunCoWidgetProvider through Robolectric's AppWidgetManager shadow, where creating a
 * widget runs the provider's update. The width of the bitmap in the widget's ImageView shows
 * whether times or placeholder dashes were drawn. A widget made before any location exists gives
 * the dash width to compare against. Each test then supplies a GPS fix, a saved location or a
 * broadcast and expects a wider image.
 */
package eu.brisario.sunco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import storage.LocationCache;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SunCoWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    private int createWidget() {
        return shadowOf(widgets).createWidget(SunCoWidgetProvider.class, R.layout.appwidget_sunco);
    }

    /** Width of the widget's image: the three times are wider than three dashes. */
    private int imageWidth(int widgetId) {
        // Reads the image as the last update left it.
        ImageView image = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.sunco);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void updateWithAFixShowsTheTimesSavesTheFixAndOpensTheApp() {
        // Made before any fix or saved location, so its width is that of the dashes.
        int dashes = imageWidth(createWidget());
        SunCoLaunch.giveGpsFix(app, 48.21, 16.37);

        // A second widget, created after the fix, so its update sees that fix.
        int widgetId = createWidget();
        assertTrue(imageWidth(widgetId) > dashes);
        // The update must also store the fix through LocationCache in the default shared
        // preferences, which the next test relies on when no fix is given.
        Location saved = LocationCache.loadLocation(PreferenceManager.getDefaultSharedPreferences(app));
        assertEquals(48.21, saved.getLatitude(), 1e-9);
        assertEquals(16.37, saved.getLongitude(), 1e-9);

        // Clicking the widget's view fires its click intent; idling lets the start go through
        // before the started activity is read.
        shadowOf(widgets).getViewFor(widgetId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SunCoActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void updateWithoutAFixUsesTheSavedLocation() {
        int dashes = imageWidth(createWidget());
        // The provider name is only a label here.
        Location location = new Location("cache");
        location.setLatitude(48.21);
        location.setLongitude(16.37);
        // Saved where the provider reads it; no GPS fix is given in this test.
        LocationCache.saveLocation(PreferenceManager.getDefaultSharedPreferences(app), location);

        assertTrue(imageWidth(createWidget()) > dashes);
    }

    @Test
    public void autoUpdateRefreshesEveryWidget() {
        // Two widgets made before any fix, so both show dashes at first.
        int[] widgetIds = shadowOf(widgets).createWidgets(SunCoWidgetProvider.class, R.layout.appwidget_sunco, 2);
        int dashes = imageWidth(widgetIds[0]);
        SunCoLaunch.giveGpsFix(app, 48.21, 16.37);

        // Sent to the provider by class with its auto-update action. Both widgets must be redrawn,
        // not only the first.
        app.sendBroadcast(new Intent("ACTION_AUTO_UPDATE").setClass(app, SunCoWidgetProvider.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(imageWidth(widgetIds[0]) > dashes);
        assertTrue(imageWidth(widgetIds[1]) > dashes);
    }
}
