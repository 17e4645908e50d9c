/*
 * Receives azimuth, pitch and roll from OrientationSensor on each update.
 */
package app.sensors;

public interface OrientationListener {

    void onOrientationChanged(float azimuth, float pitch, float roll);
}
