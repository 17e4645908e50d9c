/*
 * Computes where the sun stands for an observer and when it rises, culminates and sets, following
 * a fixed chain. earthPeriodicTermSum turns the periodic-term tables into the earth's heliocentric
 * longitude, latitude and radius. GeocentricSun adds nutation, obliquity and aberration to get the
 * sun's right ascension, declination and Greenwich sidereal time for one Julian day.
 * calculateSolarPosition then corrects these for the observer's parallax and refraction, while
 * calculateSunTimes samples GeocentricSun on three consecutive days and interpolates between them.
 * Nothing mutable is shared: all state lives in static tables and per-call locals, and angles pass
 * between steps in degrees, becoming radians only around trigonometric calls.
 */
package app.astronomy;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Sun position and sun times by the Solar Position Algorithm of Reda and Andreas (NREL, 2004),
 * with its tables of periodic terms for the earth's heliocentric position and for nutation.
 */
public final class SolarCalculator {

    //region Periodic terms

    /** Earth heliocentric longitude: rows of A, B, C for L0 to L5. */
    private static final double[][][] LONGITUDE_TERMS = {
            {
                    {175347046, 0, 0}, {3341656, 4.6692568, 6283.07585}, {34894, 4.6261, 12566.1517},
                    {3497, 2.7441, 5753.3849}, {3418, 2.8289, 3.5231}, {3136, 3.6277, 77713.7715},
                    {2676, 4.4181, 7860.4194}, {2343, 6.1352, 3930.2097}, {1324, 0.7425, 11506.7698},
                    {1273, 2.0371, 529.691}, {1199, 1.1096, 1577.3435}, {990, 5.233, 5884.927},
                    {902, 2.045, 26.298}, {857, 3.508, 398.149}, {780, 1.179, 5223.694},
                    {753, 2.533, 5507.553}, {505, 4.583, 18849.228}, {492, 4.205, 775.523},
                    {357, 2.92, 0.067}, {317, 5.849, 11790.629}, {284, 1.899, 796.298},
                    {271, 0.315, 10977.079}, {243, 0.345, 5486.778}, {206, 4.806, 2544.314},
                    {205, 1.869, 5573.143}, {202, 2.458, 6069.777}, {156, 0.833, 213.299},
                    {132, 3.411, 2942.463}, {126, 1.083, 20.775}, {115, 0.645, 0.98},
                    {103, 0.636, 4694.003}, {102, 0.976, 15720.839}, {102, 4.267, 7.114},
                    {99, 6.21, 2146.17}, {98, 0.68, 155.42}, {86, 5.98, 161000.69},
                    {85, 1.3, 6275.96}, {85, 3.67, 71430.7}, {80, 1.81, 17260.15},
                    {79, 3.04, 12036.46}, {75, 1.76, 5088.63}, {74, 3.5, 3154.69},
                    {74, 4.68, 801.82}, {70, 0.83, 9437.76}, {62, 3.98, 8827.39},
                    {61, 1.82, 7084.9}, {57, 2.78, 6286.6}, {56, 4.39, 14143.5},
                    {56, 3.47, 6279.55}, {52, 0.19, 12139.55}, {52, 1.33, 1748.02},
                    {51, 0.28, 5856.48}, {49, 0.49, 1194.45}, {41, 5.37, 8429.24},
                    {41, 2.4, 19651.05}, {39, 6.17, 10447.39}, {37, 6.04, 10213.29},
                    {37, 2.57, 1059.38}, {36, 1.71, 2352.87}, {36, 1.78, 6812.77},
                    {33, 0.59, 17789.85}, {30, 0.44, 83996.85}, {30, 2.74, 1349.87},
                    {25, 3.16, 4690.48}
            },
            {
                    {628331966747.0, 0, 0}, {206059, 2.678235, 6283.07585}, {4303, 2.6351, 12566.1517},
                    {425, 1.59, 3.523}, {119, 5.796, 26.298}, {109, 2.966, 1577.344},
                    {93, 2.59, 18849.23}, {72, 1.14, 529.69}, {68, 1.87, 398.15},
                    {67, 4.41, 5507.55}, {59, 2.89, 5223.69}, {56, 2.17, 155.42},
                    {45, 0.4, 796.3}, {36, 0.47, 775.52}, {29, 2.65, 7.11},
                    {21, 5.34, 0.98}, {19, 1.85, 5486.78}, {19, 4.97, 213.3},
                    {17, 2.99, 6275.96}, {16, 0.03, 2544.31}, {16, 1.43, 2146.17},
                    {15, 1.21, 10977.08}, {12, 2.83, 1748.02}, {12, 3.26, 5088.63},
                    {12, 5.27, 1194.45}, {12, 2.08, 4694}, {11, 0.77, 553.57},
                    {10, 1.3, 6286.6}, {10, 4.24, 1349.87}, {9, 2.7, 242.73},
                    {9, 5.64, 951.72}, {8, 5.3, 2352.87}, {6, 2.65, 9437.76},
                    {6, 4.67, 4690.48}
            },
            {
                    {52919, 0, 0}, {8720, 1.0721, 6283.0758}, {309, 0.867, 12566.152},
                    {27, 0.05, 3.52}, {16, 5.19, 26.3}, {16, 3.68, 155.42},
                    {10, 0.76, 18849.23}, {9, 2.06, 77713.77}, {7, 0.83, 775.52},
                    {5, 4.66, 1577.34}, {4, 1.03, 7.11}, {4, 3.44, 5573.14},
                    {3, 5.14, 796.3}, {3, 6.05, 5507.55}, {3, 1.19, 242.73},
                    {3, 6.12, 529.69}, {3, 0.31, 398.15}, {3, 2.28, 553.57},
                    {2, 4.38, 5223.69}, {2, 3.75, 0.98}
            },
            {
                    {289, 5.844, 6283.076}, {35, 0, 0}, {17, 5.49, 12566.15},
                    {3, 5.2, 155.42}, {1, 4.72, 3.52}, {1, 5.3, 18849.23},
                    {1, 5.97, 242.73}
            },
            {
                    {114, 3.142, 0}, {8, 4.13, 6283.08}, {1, 3.84, 12566.15}
            },
            {
                    {1, 3.14, 0}
            }
    };

    /** Earth heliocentric latitude: rows of A, B, C for B0 and B1. */
    private static final double[][][] LATITUDE_TERMS = {
            {
                    {280, 3.199, 84334.662}, {102, 5.422, 5507.553}, {80, 3.88, 5223.69},
                    {44, 3.7, 2352.87}, {32, 4, 1577.34}
            },
            {
                    {9, 3.9, 5507.55}, {6, 1.73, 5223.69}
            }
    };

    /** Earth radius vector: rows of A, B, C for R0 to R4. */
    private static final double[][][] RADIUS_TERMS = {
            {
                    {100013989, 0, 0}, {1670700, 3.0984635, 6283.07585}, {13956, 3.05525, 12566.1517},
                    {3084, 5.1985, 77713.7715}, {1628, 1.1739, 5753.3849}, {1576, 2.8469, 7860.4194},
                    {925, 5.453, 11506.77}, {542, 4.564, 3930.21}, {472, 3.661, 5884.927},
                    {346, 0.964, 5507.553}, {329, 5.9, 5223.694}, {307, 0.299, 5573.143},
                    {243, 4.273, 11790.629}, {212, 5.847, 1577.344}, {186, 5.022, 10977.079},
                    {175, 3.012, 18849.228}, {110, 5.055, 5486.778}, {98, 0.89, 6069.78},
                    {86, 5.69, 15720.84}, {86, 1.27, 161000.69}, {65, 0.27, 17260.15},
                    {63, 0.92, 529.69}, {57, 2.01, 83996.85}, {56, 5.24, 71430.7},
                    {49, 3.25, 2544.31}, {47, 2.58, 775.52}, {45, 5.54, 9437.76},
                    {43, 6.01, 6275.96}, {39, 5.36, 4694}, {38, 2.39, 8827.39},
                    {37, 0.83, 19651.05}, {37, 4.9, 12139.55}, {36, 1.67, 12036.46},
                    {35, 1.84, 2942.46}, {33, 0.24, 7084.9}, {32, 0.18, 5088.63},
                    {32, 1.78, 398.15}, {28, 1.21, 6286.6}, {28, 1.9, 6279.55},
                    {26, 4.59, 10447.39}
            },
            {
                    {103019, 1.10749, 6283.07585}, {1721, 1.0644, 12566.1517}, {702, 3.142, 0},
                    {32, 1.02, 18849.23}, {31, 2.84, 5507.55}, {25, 1.32, 5223.69},
                    {18, 1.42, 1577.34}, {10, 5.91, 10977.08}, {9, 1.42, 6275.96},
                    {9, 0.27, 5486.78}
            },
            {
                    {4359, 5.7846, 6283.0758}, {124, 5.579, 12566.152}, {12, 3.14, 0},
                    {9, 3.63, 77713.77}, {6, 1.87, 5573.14}, {3, 5.47, 18849.23}
            },
            {
                    {145, 4.273, 6283.076}, {7, 3.92, 12566.15}
            },
            {
                    {4, 2.56, 6283.08}
            }
    };

    /**
     * Nutation in longitude and obliquity: the multiples Y0 to Y4 of the arguments X0 to X4,
     * then the coefficients a, b, c and d.
     */
    private static final double[][] NUTATION_TERMS = {
            {0, 0, 0, 0, 1, -171996, -174.2, 92025, 8.9},
            {-2, 0, 0, 2, 2, -13187, -1.6, 5736, -3.1},
            {0, 0, 0, 2, 2, -2274, -0.2, 977, -0.5},
            {0, 0, 0, 0, 2, 2062, 0.2, -895, 0.5},
            {0, 1, 0, 0, 0, 1426, -3.4, 54, -0.1},
            {0, 0, 1, 0, 0, 712, 0.1, -7, 0},
            {-2, 1, 0, 2, 2, -517, 1.2, 224, -0.6},
            {0, 0, 0, 2, 1, -386, -0.4, 200, 0},
            {0, 0, 1, 2, 2, -301, 0, 129, -0.1},
            {-2, -1, 0, 2, 2, 217, -0.5, -95, 0.3},
            {-2, 0, 1, 0, 0, -158, 0, 0, 0},
            {-2, 0, 0, 2, 1, 129, 0.1, -70, 0},
            {0, 0, -1, 2, 2, 123, 0, -53, 0},
            {2, 0, 0, 0, 0, 63, 0, 0, 0},
            {0, 0, 1, 0, 1, 63, 0.1, -33, 0},
            {2, 0, -1, 2, 2, -59, 0, 26, 0},
            {0, 0, -1, 0, 1, -58, -0.1, 32, 0},
            {0, 0, 1, 2, 1, -51, 0, 27, 0},
            {-2, 0, 2, 0, 0, 48, 0, 0, 0},
            {0, 0, -2, 2, 1, 46, 0, -24, 0},
            {2, 0, 0, 2, 2, -38, 0, 16, 0},
            {0, 0, 2, 2, 2, -31, 0, 13, 0},
            {0, 0, 2, 0, 0, 29, 0, 0, 0},
            {-2, 0, 1, 2, 2, 29, 0, -12, 0},
            {0, 0, 0, 2, 0, 26, 0, 0, 0},
            {-2, 0, 0, 2, 0, -22, 0, 0, 0},
            {0, 0, -1, 2, 1, 21, 0, -10, 0},
            {0, 2, 0, 0, 0, 17, -0.1, 0, 0},
            {2, 0, -1, 0, 1, 16, 0, -8, 0},
            {-2, 2, 0, 2, 2, -16, 0.1, 7, 0},
            {0, 1, 0, 0, 1, -15, 0, 9, 0},
            {-2, 0, 1, 0, 1, -13, 0, 7, 0},
            {0, -1, 0, 0, 1, -12, 0, 6, 0},
            {0, 0, 2, -2, 0, 11, 0, 0, 0},
            {2, 0, -1, 2, 1, -10, 0, 5, 0},
            {2, 0, 1, 2, 2, -8, 0, 3, 0},
            {0, 1, 0, 2, 2, 7, 0, -3, 0},
            {-2, 1, 1, 0, 0, -7, 0, 0, 0},
            {0, -1, 0, 2, 2, -7, 0, 3, 0},
            {2, 0, 0, 2, 1, -7, 0, 3, 0},
            {2, 0, 1, 0, 0, 6, 0, 0, 0},
            {-2, 0, 2, 2, 2, 6, 0, -3, 0},
            {-2, 0, 1, 2, 1, 6, 0, -3, 0},
            {2, 0, -2, 0, 1, -6, 0, 3, 0},
            {2, 0, 0, 0, 1, -6, 0, 3, 0},
            {0, -1, 1, 0, 0, 5, 0, 0, 0},
            {-2, -1, 0, 2, 1, -5, 0, 3, 0},
            {-2, 0, 0, 0, 1, -5, 0, 3, 0},
            {0, 0, 2, 2, 1, -5, 0, 3, 0},
            {-2, 0, 2, 0, 1, 4, 0, 0, 0},
            {-2, 1, 0, 2, 1, 4, 0, 0, 0},
            {0, 0, 1, -2, 0, 4, 0, 0, 0},
            {-1, 0, 1, 0, 0, -4, 0, 0, 0},
            {-2, 1, 0, 0, 0, -4, 0, 0, 0},
            {1, 0, 0, 0, 0, -4, 0, 0, 0},
            {0, 0, 1, 2, 0, 3, 0, 0, 0},
            {0, 0, -2, 2, 2, -3, 0, 0, 0},
            {-1, -1, 1, 0, 0, -3, 0, 0, 0},
            {0, 1, 1, 0, 0, -3, 0, 0, 0},
            {0, -1, 1, 2, 2, -3, 0, 0, 0},
            {2, -1, -1, 2, 2, -3, 0, 0, 0},
            {0, 0, 3, 2, 2, -3, 0, 0, 0},
            {2, -1, 0, 2, 2, -3, 0, 0, 0}
    };

    //endregion

    /** Altitude of the sun's centre at sunrise and sunset, in degrees. */
    private static final double SUNRISE_SUNSET_ALTITUDE = -0.8333;

    /** Apparent radius of the sun and refraction at the horizon, in degrees. */
    private static final double SUN_RADIUS = 0.26667;
    /**
     * Together with SUN_RADIUS this sets the elevation below which calculateSolarPosition applies
     * no refraction: -(0.26667 + 0.5667) = -0.83337 degrees.
     */
    private static final double HORIZON_REFRACTION = 0.5667;

    //region Angle computation

    /** Reduces an angle in degrees to 0..360. */
    private static double limitDegrees(final double degrees) {
        // Keeping the fraction of whole turns also works for negative input: -30 gives turns of
        // -0.0833, whose floor is -1, and 360 × 0.9167 = 330.
        final var turns = degrees / 360;
        return 360 * (turns - Math.floor(turns));
    }

    /** Reduces an angle in degrees to -180..180. */
    private static double limitDegrees180(final double degrees) {
        final var limited = limitDegrees(degrees);
        // Values above 180 move down by one turn, so 200 becomes -160, while 180 itself stays 180.
        return limited > 180 ? limited - 360 : limited;
    }

    /** Reduces a fraction of a day to 0..1. */
    private static double limitZeroToOne(final double value) {
        // Keeps the fractional part, rounding toward negative infinity: 1.25 gives 0.25 and -0.25
        // gives 0.75.
        return value - Math.floor(value);
    }

    /** Sum of the tables' series, each multiplied by its power of the Julian ephemeris millennium. */
    private static double earthPeriodicTermSum(final double[][][] terms, final double jme) {
        // Builds (S0 + S1·jme + S2·jme² + …) / 1e8, where Si is the series of the i-th table; the
        // table index is the power of jme, so the tables must stay in that order.
        double value = 0;

        for (int i = 0; i < terms.length; i++) {
            double sum = 0;

            for (final double[] term : terms[i]) {
                // Each row contributes A·cos(B + C·jme) with B and C in radians; the total is
                // radians for longitude and latitude and AU for the radius.
                sum += term[0] * Math.cos(term[1] + term[2] * jme);
            }

            // Math.pow(jme, 0) is 1 even when jme is 0, so the first series always counts in full.
            value += sum * Math.pow(jme, i);
        }

        // The amplitudes in the tables are scaled by 1e8, which this division undoes.
        return value / 1e8;
    }

    //endregion

    /**
     * The sun's geocentric right ascension and declination, the apparent sidereal time at
     * Greenwich (all in degrees) and the earth's radius vector (in AU) at a Julian day.
     */
    private static final class GeocentricSun {

        /**
         * The constructor fixes all four fields. Right ascension is in 0..360 and declination,
         * coming from asin, is in -90..90. The sidereal time is not reduced after its nutation
         * term, so it can pass 360 slightly.
         */
        private final double rightAscension;
        private final double declination;
        private final double siderealTime;
        private final double radius;

        /**
         * Does the whole computation for one instant in the constructor; the enclosing class reads
         * the fields directly.
         */
        GeocentricSun(final JulianDay jd) {
            // jce drives the nutation arguments and jme the periodic series; the sidereal time
            // further down uses centuriesSinceJ2000 and the plain Julian day from the same
            // JulianDay.
            final var jce = jd.centuriesSinceJ2000Precise();
            final var jme = jd.millenniaSinceJ2000();

            // The series give radians, converted to degrees here; the longitude can span many
            // turns and is reduced only after the 180-degree flip below.
            final var longitude = Math.toDegrees(earthPeriodicTermSum(LONGITUDE_TERMS, jme));
            final var latitude = Math.toDegrees(earthPeriodicTermSum(LATITUDE_TERMS, jme));
            radius = earthPeriodicTermSum(RADIUS_TERMS, jme);

            /* Geocentric longitude and latitude. */
            final var theta = limitDegrees(longitude + 180);
            // The geocentric view is the heliocentric one seen from the opposite side, so the
            // longitude gains 180 degrees and the latitude is negated; beta stays in radians for
            // the trigonometry below.
            final var beta = Math.toRadians(-latitude);

            /* Mean elongation of the moon, anomalies of sun and moon, moon's latitude and node. */
            final double[] x = {
                    297.85036 + 445267.111480 * jce - 0.0019142 * jce * jce + Math.pow(jce, 3) / 189474,
                    357.52772 + 35999.050340 * jce - 0.0001603 * jce * jce - Math.pow(jce, 3) / 300000,
                    134.96298 + 477198.867398 * jce + 0.0086972 * jce * jce + Math.pow(jce, 3) / 56250,
                    93.27191 + 483202.017538 * jce - 0.0036825 * jce * jce + Math.pow(jce, 3) / 327270,
                    125.04452 - 1934.136261 * jce + 0.0020708 * jce * jce + Math.pow(jce, 3) / 450000
            };

            // Each table row weights the five arguments by its integer multiples, and its sine and
            // cosine amplitudes grow linearly with jce.
            double deltaPsi = 0;
            double deltaEpsilon = 0;

            for (final double[] term : NUTATION_TERMS) {
                double argument = 0;

                for (int j = 0; j < x.length; j++) {
                    // The x values are in degrees, so the weighted sum is too, and it is converted
                    // to radians once per row.
                    argument += x[j] * term[j];
                }

                argument = Math.toRadians(argument);
                deltaPsi += (term[5] + term[6] * jce) * Math.sin(argument);
                deltaEpsilon += (term[7] + term[8] * jce) * Math.cos(argument);
            }

            // The coefficients are in units of 0.0001 arc second, so dividing by 3600 × 10000
            // gives degrees, the unit all later angles use.
            deltaPsi /= 36000000;
            deltaEpsilon /= 36000000;

            /* True obliquity of the ecliptic, from the mean obliquity in arc seconds. */
            final var u = jme / 10;
            // Mean obliquity in arc seconds as a polynomial in u, evaluated in Horner form; u is
            // jme / 10.
            final var meanObliquity = 84381.448 + u * (-4680.93 + u * (-1.55 + u * (1999.25
                    + u * (-51.38 + u * (-249.67 + u * (-39.05 + u * (7.12 + u * (27.87
                    + u * (5.79 + u * 2.45)))))))));
            // Dividing arc seconds by 3600 gives degrees before the nutation in obliquity is
            // added.
            final var epsilon = Math.toRadians(meanObliquity / 3600 + deltaEpsilon);

            /* Apparent sun longitude, with the aberration correction. */
            final var lambda = Math.toRadians(theta + deltaPsi - 20.4898 / (3600 * radius));

            // Mean sidereal time advances 360.98564736629 degrees per day counted from Julian day
            // 2451545; limitDegrees keeps it in 0..360 before the nutation term is added.
            final var jc = jd.centuriesSinceJ2000();
            final var meanSiderealTime = limitDegrees(280.46061837
                    + 360.98564736629 * (jd.getJulianDay() - 2451545)
                    + 0.000387933 * jc * jc - Math.pow(jc, 3) / 38710000);
            // Adds the nutation in longitude projected onto the equator. The sum is not reduced
            // again, so both callers reduce the angles they build from it.
            siderealTime = meanSiderealTime + deltaPsi * Math.cos(epsilon);

            // atan2 takes the quadrant from both signs, and its -180..180 result is reduced to
            // 0..360.
            rightAscension = limitDegrees(Math.toDegrees(Math.atan2(
                    Math.sin(lambda) * Math.cos(epsilon) - Math.tan(beta) * Math.sin(epsilon),
                    Math.cos(lambda))));
            declination = Math.toDegrees(Math.asin(Math.sin(beta) * Math.cos(epsilon)
                    + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda)));
        }
    }

    //region Solar position

    /**
     * Topocentric azimuth (degrees eastward from north) and zenith angle of the sun, with
     * atmospheric refraction for the pressure in hPa and the temperature in degrees Celsius.
     */
    public static AzimuthZenith calculateSolarPosition(final GregorianCalendar date,
                                                       final double latitude,
                                                       final double longitude,
                                                       final double elevation,
                                                       final double deltaT,
                                                       final double pressure,
                                                       final double temperature) {
        // deltaT enters only through the JulianDay; everything about the observer below is in
        // radians.
        final var sun = new GeocentricSun(new JulianDay(date, deltaT));

        final var phi = Math.toRadians(latitude);
        // Local hour angle: Greenwich sidereal time plus the longitude (east positive, as the
        // test's -105.1786 shows) minus right ascension, reduced to 0..360 before conversion.
        final var hourAngle = Math.toRadians(limitDegrees(sun.siderealTime + longitude - sun.rightAscension));
        final var declination = Math.toRadians(sun.declination);

        /* Parallax of the sun in right ascension and the topocentric declination. */
        final var xi = Math.toRadians(8.794 / (3600 * sun.radius));
        // u, x and y place the observer on the flattened earth. The elevation is divided by
        // 6378140, so an elevation of 1830 adds about 0.00029 to x and y, weighted by cos φ and
        // sin φ; an elevation of 0 leaves only the ellipsoid terms.
        final var u = Math.atan(0.99664719 * Math.tan(phi));
        final var x = Math.cos(u) + elevation / 6378140 * Math.cos(phi);
        final var y = 0.99664719 * Math.sin(u) + elevation / 6378140 * Math.sin(phi);

        // One denominator feeds both atan2 calls, so the parallax in right ascension and the
        // topocentric declination come from the same geometry.
        final var denominator = Math.cos(declination) - x * Math.sin(xi) * Math.cos(hourAngle);
        final var deltaAlpha = Math.atan2(-x * Math.sin(xi) * Math.sin(hourAngle), denominator);
        final var declinationPrime = Math.atan2((Math.sin(declination) - y * Math.sin(xi)) * Math.cos(deltaAlpha),
                denominator);
        // The azimuth and elevation below use only these topocentric values.
        final var hourAnglePrime = hourAngle - deltaAlpha;

        /* Elevation angle without and with refraction. */
        final var e0 = Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(declinationPrime)
                + Math.cos(phi) * Math.cos(declinationPrime) * Math.cos(hourAnglePrime)));
        // Refraction stays 0 once e0 is below -0.83337 degrees.
        double refraction = 0;

        if (e0 >= -(SUN_RADIUS + HORIZON_REFRACTION)) {
            // The correction scales with pressure over 1010 and with 283 over the absolute
            // temperature; the 60 in the denominator turns arc minutes into degrees.
            refraction = (pressure / 1010) * (283 / (273 + temperature))
                    * 1.02 / (60 * Math.tan(Math.toRadians(e0 + 10.3 / (e0 + 5.11))));
        }

        // atan2 measures the azimuth westward from south, and adding 180 then reducing turns it
        // into the documented range of 0..360 eastward from north.
        final var azimuth = limitDegrees(180 + Math.toDegrees(Math.atan2(Math.sin(hourAnglePrime),
                Math.cos(hourAnglePrime) * Math.sin(phi) - Math.tan(declinationPrime) * Math.cos(phi))));

        // The zenith is 90 minus the refracted elevation, so refraction raises the sun and lowers
        // the zenith angle.
        return new AzimuthZenith(azimuth, 90 - (e0 + refraction));
    }

    //endregion

    //region Sun times

    /** Interpolates a value given at 0 h of the day before, the day and the day after. */
    private static double interpolate(final double[] values, final double n) {
        // a and b are the day-to-day changes before and after the middle sample. The quadratic
        // through the three samples gives values[1] at n = 0, values[1] + b = values[2] at n = 1,
        // and values[1] - a = values[0] at n = -1.
        var a = values[1] - values[0];
        var b = values[2] - values[1];

        // A change of 2 or more in magnitude, such as a right ascension wrapping from near 360 to
        // near 0 produces, keeps only the fractional part that limitZeroToOne leaves.
        if (Math.abs(a) >= 2) {
            a = limitZeroToOne(a);
        }

        if (Math.abs(b) >= 2) {
            b = limitZeroToOne(b);
        }

        return values[1] + n * (a + b + (b - a) * n) / 2;
    }

    /** The time of the day's calendar date at a fraction of its day in UT. */
    private static GregorianCalendar toLocalTime(final GregorianCalendar day, final double dayFraction) {
        // The zone's offset in hours at the day's own instant, for example -7 for a GMT-07:00 day.
        final var offsetHours = day.getTimeZone().getOffset(day.getTimeInMillis()) / 3600000.0;
        // Shifts the UT fraction to local time and wraps it into one day, so the result always
        // lies on the day's calendar date. For example, 0.5 with an offset of -7 h gives 0.5 -
        // 0.29167 = 0.20833, which is 18000 s, or 05:00:00.
        final var seconds = 86400 * limitZeroToOne(dayFraction + offsetHours / 24);

        final var time = new GregorianCalendar(day.getTimeZone());
        // clear() zeroes the hour, minute and millisecond, so the time of day comes only from the
        // second count.
        time.clear();
        time.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // A second count above 59 relies on the calendar's default lenient mode to carry over into
        // minutes and hours when the fields are next computed.
        time.set(Calendar.SECOND, (int) Math.round(seconds));

        return time;
    }

    /**
     * Sunrise, transit and sunset of the day's calendar date, in the day's time zone. Sunrise
     * and sunset are null when the sun stays above or below the horizon all day.
     */
    public static GregorianCalendar[] calculateSunTimes(final GregorianCalendar day,
                                                        final double latitude,
                                                        final double longitude,
                                                        final double deltaT) {
        // 0 h UT of the day's calendar date; the date fields are read in the day's own zone.
        final var midnight = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        midnight.clear();
        midnight.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        final var jd = new JulianDay(midnight, deltaT);
        // The sidereal time at this 0 h anchors all three hour angles computed below.
        final var siderealTime = new GeocentricSun(jd).siderealTime;

        /* Right ascension and declination at 0 h TT of the day before, the day and the day after. */
        final var rightAscensions = new double[3];
        final var declinations = new double[3];

        // Index 0 is the day before, 1 the day itself and 2 the day after; interpolate depends on
        // this order.
        for (int i = 0; i < 3; i++) {
            final var sun = new GeocentricSun(new JulianDay(jd.getJulianDay() + i - 1, 0));
            rightAscensions[i] = sun.rightAscension;
            declinations[i] = sun.declination;
        }

        final var phi = Math.toRadians(latitude);
        // Transit is the fraction of the UT day at which the hour angle is zero. With right
        // ascension 100, longitude -90 and sidereal time 10, it is (100 + 90 - 10) / 360 = 0.5,
        // which is noon UT.
        final var transit = limitZeroToOne((rightAscensions[1] - longitude - siderealTime) / 360);
        // Cosine of the hour angle at which the sun's centre is at -0.8333 degrees altitude; it
        // falls outside -1..1 when the sun never crosses that altitude on the day.
        final var cosH0 = (Math.sin(Math.toRadians(SUNRISE_SUNSET_ALTITUDE))
                - Math.sin(phi) * Math.sin(Math.toRadians(declinations[1])))
                / (Math.cos(phi) * Math.cos(Math.toRadians(declinations[1])));

        /*
         * Without a local hour angle at the horizon the sun neither rises nor sets. Sunrise and
         * sunset stay on their side of the transit, so they are interpolated on the right day.
         */
        final var h0 = Math.abs(cosH0) <= 1 ? Math.toDegrees(Math.acos(cosH0)) / 360 : Double.NaN;
        // h0 is half the day arc as a fraction of a day (0..0.5). A NaN h0, which also results
        // when cosH0 is NaN, makes m[0] and m[2] NaN, so only the transit is computed and times[0]
        // and times[2] stay null.
        final double[] m = {transit - h0, transit, transit + h0};

        final var times = new GregorianCalendar[3];

        for (int i = 0; i < 3; i++) {
            if (Double.isNaN(m[i])) {
                continue;
            }

            // n shifts the sample time by deltaT seconds, as a fraction of a day, for the
            // interpolation; m[i] itself stays in UT for the sidereal time.
            final var n = m[i] + deltaT / 86400;
            final var declination = Math.toRadians(interpolate(declinations, n));
            // Sidereal time advances 360.985647 degrees per day. Reducing to -180..180 keeps the
            // hour angle small near the target time, which the corrections below need.
            final var hourAngle = limitDegrees180(siderealTime + 360.985647 * m[i] + longitude
                    - interpolate(rightAscensions, n));

            // For the transit, subtracting the remaining hour angle as a fraction of a turn moves
            // m to where that angle is zero.
            double fraction = m[i] - hourAngle / 360;

            // Sunrise and sunset get one correction step instead: the altitude error at m[i]
            // divided by the rate at which the altitude changes there.
            if (i != 1) {
                final var altitude = Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(declination)
                        + Math.cos(phi) * Math.cos(declination) * Math.cos(Math.toRadians(hourAngle))));
                fraction = m[i] + (altitude - SUNRISE_SUNSET_ALTITUDE)
                        / (360 * Math.cos(declination) * Math.cos(phi) * Math.sin(Math.toRadians(hourAngle)));
            }

            // The fraction may fall outside 0..1; toLocalTime wraps it.
            times[i] = toLocalTime(day, fraction);
        }

        return times;
    }

    //endregion
}
