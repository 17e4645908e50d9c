/*
 * Immutable pair of angles, azimuth and zenith angle, that toString prints in degrees with six
 * decimals.
 */
package app.astronomy;

public class AzimuthZenith {

    private final double zenithAngle;
    private final double azimuth;

    /**
     * Arguments come azimuth first, then zenith angle, even though the fields are declared in the
     * opposite order.
     */
    public AzimuthZenith(final double azimuth, final double zenithAngle) {
        this.zenithAngle = zenithAngle;
        this.azimuth = azimuth;
    }

    public final double getAzimuth() {
        return azimuth;
    }

    public final double getZenithAngle() {
        return zenithAngle;
    }

    @Override
    public String toString() {
        return String.format("azimuth %.6f\u00B0, zenith angle %.6f\u00B0",
                azimuth,
                zenithAngle);
    }
}
