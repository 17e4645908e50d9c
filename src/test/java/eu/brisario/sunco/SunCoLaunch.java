/*
 * Sets up the same device state as SunCoActivityTest (fine location granted, a GPS fix and a
 * rotation-vector sensor), then sends one orientation event. It renders the activity's whole
 * window and the widget's bitmap, writing each as a PNG. The helpers uprightFacing and giveGpsFix
 * are shared with the other tests in this package. NATIVE graphics produce real pixels, and the
 * qualifiers fix the screen size.
 */
package eu.brisario.sunco;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: plays the device for SunCoActivity and SunCoWidgetProvider under Robolectric, with a
 * GPS fix at -Dsunco.lat/-Dsunco.lon and a phone held upright facing -Dsunco.heading, and saves
 * target/sunco.png and target/widget.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-port-xhdpi")
public class SunCoLaunch {

    /** Rotation vector (x, y, z, w) of a phone held upright, its camera facing the heading. */
    static float[] uprightFacing(double headingDegrees) {
        // A quaternion holds half its angle. The result equals turning 90 degrees about x to stand
        // the phone up, then by minus the heading about the vertical z axis, because compass
        // headings run clockwise seen from above. Heading 0 gives about (0.707, 0, 0, 0.707);
        // heading 90 gives (0.5, -0.5, -0.5, 0.5).
        double half = Math.toRadians(headingDegrees) / 2;
        float c = (float) (Math.sqrt(0.5) * Math.cos(half));
        float s = (float) (Math.sqrt(0.5) * Math.sin(half));
        return new float[] { c, -s, -s, c };
    }

    /** Gives Robolectric's LocationManager a fresh GPS fix. */
    static void giveGpsFix(Application app, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Accuracy in meters, as Location uses it.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's shadow delivers the fix to registered listeners and keeps it as the last
        // known location, so the activity or widget finds it whether it listens or asks.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launch() throws IOException {
        // The defaults match the fix the other tests use. Each can be overridden with a -D
        // property on the JVM that runs the test.
        double lat = Double.parseDouble(System.getProperty("sunco.lat", "48.21"));
        double lon = Double.parseDouble(System.getProperty("sunco.lon", "16.37"));
        double heading = Double.parseDouble(System.getProperty("sunco.heading", "120"));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        giveGpsFix(app, lat, lon);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(rotation);

        SunCoActivity activity = Robolectric.buildActivity(SunCoActivity.class).setup().get();
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation)
                .setValues(uprightFacing(heading))
                .setTimestamp(System.nanoTime())
                .build());
        // Runs work posted to the main looper, so the view takes in the event before the window is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // Sized to the decor view; the qualifiers set a 400 × 720 dp screen at xhdpi, which is 2
        // px a dp.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        save(screen, "target/sunco.png");

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creating the widget runs the provider's update, and the ImageView's bitmap read below
        // comes from that update.
        int widgetId = shadowOf(widgets).createWidget(SunCoWidgetProvider.class, R.layout.appwidget_sunco);
        ImageView image = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.sunco);
        Bitmap times = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap widget = Bitmap.createBitmap(times.getWidth(), times.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(widget);
        // Gives the saved picture a solid background; otherwise any transparent parts of the times
        // bitmap would stay transparent in the PNG.
        canvas.drawColor(Color.rgb(40, 60, 90));
        canvas.drawBitmap(times, 0, 0, null);
        save(widget, "target/widget.png");
    }
}
