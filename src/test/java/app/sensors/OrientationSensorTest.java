/*
 * Checks which sensor set OrientationSensor.start picks from what the SensorManager offers. It
 * also checks how accelerometer and magnetometer readings become the three angles, in radians,
 * passed to the callback. Sensors are added through Robolectric's SensorManager shadow, and events
 * go straight to the registered listeners.
 */
package app.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {

    private final SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    /**
     * Last angles the callback reported; null until the first callback.
     */
    private float[] heard;

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    /**
     * Starts and stops a new OrientationSensor, keeping only the int that start returns.
     */
    private int startStop() {
        OrientationSensor orientationSensor = new OrientationSensor(sensorManager);
        int kind = orientationSensor.start(SensorManager.SENSOR_DELAY_UI, (a, p, r) -> { });
        orientationSensor.stop();
        return kind;
    }

    @Test
    public void startPicksTheBestSensors() {
        // Added sensors stay registered, so each step returns the choice for all sensors so far: 0
        // with none and with a magnetometer alone, 3 once an accelerometer joins, 2 with gravity,
        // and 1 with a rotation vector.
        assertEquals(0, startStop());
        add(Sensor.TYPE_MAGNETIC_FIELD);
        assertEquals(0, startStop());
        add(Sensor.TYPE_ACCELEROMETER);
        assertEquals(3, startStop());
        add(Sensor.TYPE_GRAVITY);
        assertEquals(2, startStop());
        add(Sensor.TYPE_ROTATION_VECTOR);
        assertEquals(1, startStop());
    }

    @Test
    public void accelerometerAndMagnetometerAreCombinedOnceBothArrived() {
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        // The callback stores the three angles it receives.
        new OrientationSensor(sensorManager).start(SensorManager.SENSOR_DELAY_UI, (a, p, r) -> heard = new float[] { a, p, r });

        // A phone held upright, its camera facing east: x points south, y up, z west.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 0, 9.81f, 0 }).setTimestamp(1).build());
        // One reading alone must give no callback; both kinds have to arrive first.
        assertNull(heard);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[] { -20, -40, 0 }).setTimestamp(2).build());

        // Converted from radians, the result must be an azimuth of 90 (east, as in the comment
        // above) with pitch and roll 0.
        assertEquals(90, Math.toDegrees(heard[0]), 0.01);
        assertEquals(0, Math.toDegrees(heard[1]), 0.01);
        assertEquals(0, Math.toDegrees(heard[2]), 0.01);
    }
}
