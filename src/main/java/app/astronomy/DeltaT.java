/*
 * Gives an estimate of delta T for a calendar date. The date is first turned into a decimal year
 * for the middle of its month, then run through one polynomial chosen by year range. Everything is
 * static and stateless, and the calendar passed in is only read.
 */
package app.astronomy;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DeltaT {

    //region Time computation

    /**
     * Returns the year of the date plus the middle of its month
     * as a fraction of the year.
     */
    private static double decimalYear(GregorianCalendar date) {
        // Only the year and month are read, so the day and time of day never change the result.
        double year = date.get(Calendar.YEAR);

        // Years before the common era become negative, so 5 BC gives -5.
        if (date.get(Calendar.ERA) == GregorianCalendar.BC) {
            year = -year;
        }

        /* We assume 12 months. */
        final double month = date.get(Calendar.MONTH) + 1;

        // The half-month offset places the date at mid-month, for example June 2000 gives 2000 +
        // 5.5/12 ≈ 2000.458.
        return year + ((month - 0.5) / 12);
    }

    /** Piecewise polynomial in the decimal year of the date. */
    public static double deltaT(GregorianCalendar date) {
        // Each branch covers the years from the previous bound, inclusive, up to its own bound,
        // exclusive, so the tests must stay in ascending order.
        final double year = decimalYear(date);

        // Before -500 a parabola centred on 1820 is used; the last return uses the same expression
        // for 2150 onward.
        if (year < -500) {
            return -20 + 32 * Math.pow((year - 1820) / 100, 2);
        }

        // From -500 to 500 the polynomial variable is centuries measured from year 0.
        if (year < 500) {
            final var tmp = year / 100;

            return 10583.6 - 1014.41 * tmp + 33.78311 * Math.pow(tmp, 2)
                    - 5.952053 * Math.pow(tmp, 3) - 0.1798452 * Math.pow(tmp, 4)
                    + 0.022174192 * Math.pow(tmp, 5) + 0.0090316521 * Math.pow(tmp, 6);
        }

        if (year < 1600) {
            final var tmp = (year - 1000) / 100;

            return 1574.2 - 556.01 * tmp + 71.23472 * Math.pow(tmp, 2) + 0.319781 * Math.pow(tmp, 3)
                    - 0.8503463 * Math.pow(tmp, 4) - 0.005050998 * Math.pow(tmp, 5)
                    + 0.0083572073 * Math.pow(tmp, 6);
        }

        if (year < 1700) {
            // From 1600 onward the variables are plain years from the start of each range instead
            // of centuries.
            final var tmp = year - 1600;

            return 120 - 0.9808 * tmp - 0.01532 * Math.pow(tmp, 2) + Math.pow(tmp, 3) / 7129;
        }

        if (year < 1800) {
            final var tmp = year - 1700;

            return 8.83 + 0.1603 * tmp - 0.0059285 * Math.pow(tmp, 2)
                    + 0.00013336 * Math.pow(tmp, 3) - Math.pow(tmp, 4) / 1174000;
        }

        if (year < 1860) {
            final var tmp = year - 1800;

            return 13.72 - 0.332447 * tmp + 0.0068612 * Math.pow(tmp, 2)
                    + 0.0041116 * Math.pow(tmp, 3) - 0.00037436 * Math.pow(tmp, 4)
                    + 0.0000121272 * Math.pow(tmp, 5) - 0.0000001699 * Math.pow(tmp, 6)
                    + 0.000000000875 * Math.pow(tmp, 7);
        }

        if (year < 1900) {
            final var tmp = year - 1860;

            return 7.62 + 0.5737 * tmp - 0.251754 * Math.pow(tmp, 2)
                    + 0.01680668 * Math.pow(tmp, 3) - 0.0004473624 * Math.pow(tmp, 4)
                    + Math.pow(tmp, 5) / 233174;
        }

        if (year < 1920) {
            final var tmp = year - 1900;

            return -2.79 + 1.494119 * tmp - 0.0598939 * Math.pow(tmp, 2)
                    + 0.0061966 * Math.pow(tmp, 3) - 0.000197 * Math.pow(tmp, 4);
        }

        if (year < 1941) {
            final var tmp = year - 1920;

            return 21.20 + 0.84493 * tmp - 0.076100 * Math.pow(tmp, 2)
                    + 0.0020936 * Math.pow(tmp, 3);
        }

        if (year < 1961) {
            // This range runs from 1941 to 1961, but its variable is measured from 1950, the
            // middle of the range, not from the start.
            final var tmp = year - 1950;

            return 29.07 + 0.407 * tmp - Math.pow(tmp, 2) / 233 + Math.pow(tmp, 3) / 2547;
        }

        if (year < 1986) {
            // Centred on 1975 for the 1961 to 1986 range.
            final var tmp = year - 1975;

            return 45.45 + 1.067 * tmp - Math.pow(tmp, 2) / 260 - Math.pow(tmp, 3) / 718;
        }

        if (year < 2005) {
            final var tmp = year - 2000;

            return 63.86 + 0.3345 * tmp - 0.060374 * Math.pow(tmp, 2) + 0.0017275 * Math.pow(tmp, 3)
                    + 0.000651814 * Math.pow(tmp, 4) + 0.00002373599 * Math.pow(tmp, 5);
        }

        if (year < 2050) {
            // For example, June 2010 gives year ≈ 2010.458 and tmp ≈ 10.458, so 62.92 + 3.369 +
            // 0.611 ≈ 66.90.
            final var tmp = year - 2000;

            return 62.92 + 0.32217 * tmp + 0.005589 * Math.pow(tmp, 2);
        }

        if (year < 2150) {
            /* Function of squared time. */
            final var squaredArg = (year - 1820) / 100;

            // The linear term is zero at 2150, so this branch meets the final parabola at that
            // year.
            return -20 + 32 * Math.pow(squaredArg, 2) - 0.5628 * (2150 - year);
        }

        return -20 + 32 * Math.pow((year - 1820) / 100, 2);
    }

    //endregion
}
