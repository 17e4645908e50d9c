/*
 * Runs SunCoActivity under Robolectric with fine location granted, a GPS fix and a rotation-vector
 * sensor, then checks what its SunCoView draws. draw() and texts() render a view into a 1080 ×
 * 1920 bitmap and read back the texts and circles the shadow canvas recorded; SunCoViewTest reuses
 * both. The tests check that the view shows local solar noon and the heading, and that pausing
 * drops the sensor listener. They also check that a denied permission is requested and the
 * location taken once granted, and that menu items add and remove drawings.
 */
package eu.brisario.sunco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import app.astronomy.DeltaT;
import app.astronomy.SolarCalculator;

/**
 * LEGACY graphics keep Robolectric's recording canvas, which the text and circle histories read
 * below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SunCoActivityTest {

    private Application app;
    private SensorManager sensorManager;
    private Sensor rotation;

    /** Draws the view on a canvas that records what is drawn. */
    static ShadowCanvas draw(View view) {
        // A fixed width of 1080 px; the pixel positions in SunCoViewTest assume it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    static List<String> texts(View view) {
        ShadowCanvas canvas = draw(view);
        List<String> texts = new ArrayList<>();
        // Collects every drawText call in order, duplicates included.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted by default; the permission test denies it again before building the activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Same place for which the expected noon below is computed.
        SunCoLaunch.giveGpsFix(app, 48.21, 16.37);
        sensorManager = app.getSystemService(SensorManager.class);
        // Only a rotation vector sensor is offered, so the orientation can only come from it.
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(rotation);
    }

    @Test
    public void startHandsLocationAndSensorToTheView() {
        ActivityController<SunCoActivity> controller = Robolectric.buildActivity(SunCoActivity.class).setup();
        SunCoView view = controller.get().findViewById(R.id.sunco_view);

        GregorianCalendar now = new GregorianCalendar();
        // Element 1 of the computed sun times is taken as noon. The view must show it in H:mm, so
        // 9:05 rather than 09:05.
        GregorianCalendar noon = SolarCalculator.calculateSunTimes(now, 48.21, 16.37, DeltaT.deltaT(now))[1];
        assertTrue(texts(view).contains(new SimpleDateFormat("H:mm", Locale.US).format(noon.getTime())));

        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(SunCoLaunch.uprightFacing(120)).setTimestamp(1).build());
        // The label must be the heading plus the local declination, rounded: a declination of 4.6
        // would give 125°.
        float declination = new GeomagneticField(48.21f, 16.37f, 0f, System.currentTimeMillis()).getDeclination();
        assertTrue(texts(view).contains(Math.round(120 + declination) + "\u00B0"));

        controller.pause();
        // After pausing, no sensor listener may remain registered.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void withoutPermissionItAsksAndTakesTheLocationOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SunCoActivity activity = Robolectric.buildActivity(SunCoActivity.class).setup().get();
        SunCoView view = activity.findViewById(R.id.sunco_view);
        // The activity must request fine location when it is created.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without a location no circles are drawn.
        assertEquals(0, draw(view).getCirclePaintHistoryCount());

        // Grant result 0 is PackageManager.PERMISSION_GRANTED. After it, the activity is expected
        // to take up the fix given in setUp and draw.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { 0 });
        assertTrue(draw(view).getCirclePaintHistoryCount() > 0);
    }

    @Test
    public void menuTurnsTheDrawingsOnAndOff() {
        SunCoActivity activity = Robolectric.buildActivity(SunCoActivity.class).setup().get();
        SunCoView view = activity.findViewById(R.id.sunco_view);
        Menu menu = new PopupMenu(activity, view).getMenu();
        activity.onCreateOptionsMenu(menu);

        // Circles for today alone. Each later count subtracts what was already there, to measure
        // what one option adds.
        int today = draw(view).getCirclePaintHistoryCount();
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_summer_solstice));
        int summer = draw(view).getCirclePaintHistoryCount() - today;
        assertTrue(summer > 0);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_winter_solstice));
        int winter = draw(view).getCirclePaintHistoryCount() - today - summer;
        assertTrue(winter > 0);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_today));
        // Choosing today switches today's drawing off while both solstices stay on, leaving
        // exactly summer + winter circles.
        assertEquals(summer + winter, draw(view).getCirclePaintHistoryCount());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // June 21 of this year is the same day as the summer solstice drawing, so the picked date
        // adds that many circles again: 2 × summer + winter.
        picker.updateDate(new GregorianCalendar().get(Calendar.YEAR), Calendar.JUNE, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date chosen in the dialog reach the view before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * summer + winter, draw(view).getCirclePaintHistoryCount());
    }
}
