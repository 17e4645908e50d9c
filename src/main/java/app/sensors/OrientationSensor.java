package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers itself for every sensor it uses. Gravity or accelerometer readings and magnetometer
 * readings are kept and combined once both kinds have arrived.
 */
public class OrientationSensor implements SensorEventListener {

    // Used internally for accelerometer or gravity readings.
    private float[] accelerometerValues;
    // Used internally for magnetometer readings.
    private float[] geomagneticValues;
    // Listener that is called when orientation changes
    private OrientationListener orientationListener;
    // SensorManager to access sensors.
    private final SensorManager sensorManager;

    public OrientationSensor(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    // Derive orientation from given rotation matrix by remapping and
    // notifying the registered listener
    // @param mat Rotation matrix from which to derive the orientation
    private void computeOrientation(float[] mat) {
        SensorManager.remapCoordinateSystem(mat, SensorManager.AXIS_X, SensorManager.AXIS_Z, mat);
        // Azimuth, pitch and roll
        float[] values = new float[3];
        // Fills azimuth, pitch and roll in radians.
        SensorManager.getOrientation(mat, values);
        if (orientationListener != null)
            orientationListener.onOrientationChanged(values[0], values[1], values[2]);
    }

    // Calculate the rotation matrix based on the available sensor information
    // @return Will be {@code null} when no rotation matrix can be calculated
    private float[] getRotationMatrix() {
        if (accelerometerValues != null && geomagneticValues != null) {
            // A 16-element array gives a 4x4 matrix. getRotationMatrix returns false when no valid
            // matrix exists, for instance in free fall, and then null is returned.
            float[] R = new float[16];
            if (SensorManager.getRotationMatrix(R, null, accelerometerValues, geomagneticValues)) {
                return R;
            }
        }
        return null;
    }

    // Returns 1 for rotation vector, 2 for magnetic field and gravity,
    // 3 for magnetic field and accelerometer, 0 when no suitable sensors exist
    public int start(int rate, OrientationListener listener) {
        orientationListener = listener;
        // Clearing old readings keeps values from an earlier run from being combined with new
        // ones.
        accelerometerValues = null;
        geomagneticValues = null;
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensorManager.registerListener(this, rotation, rate);
            return 1;
        }
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetic != null) {
            Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (gravity != null) {
                sensorManager.registerListener(this, magnetic, rate);
                sensorManager.registerListener(this, gravity, rate);
                return 2;
            }
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, magnetic, rate);
                sensorManager.registerListener(this, accelerometer, rate);
                return 3;
            }
        }
        return 0;
    }

    // Stops the OrientationSensor from sending further updates.
    public void stop() {
        // Unregisters from all sensors at once. Events arriving afterwards are computed but not
        // delivered, because the listener is null.
        sensorManager.unregisterListener(this);
        orientationListener = null;
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor s, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                float[] rMat = new float[16];
                SensorManager.getRotationMatrixFromVector(rMat, sensorEvent.values);
                computeOrientation(rMat);
                break;
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_ACCELEROMETER:
                // The array is cloned because the system may reuse the event's values array.
                accelerometerValues = sensorEvent.values.clone();
                float[] r = getRotationMatrix();
                // No orientation is reported until a magnetometer reading has also arrived.
                if (r != null) computeOrientation(r);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagneticValues = sensorEvent.values.clone();
                float[] magneticMatrix = getRotationMatrix();
                if (magneticMatrix != null) computeOrientation(magneticMatrix);
                break;
        }
    }
}
