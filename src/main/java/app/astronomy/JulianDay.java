/*
 * Holds a Julian day together with a number of seconds that is added to it for the precise value.
 * The calendar constructor first copies the date into UTC, then converts year, month, day and time
 * of day with the usual floor-based formula, adding the Gregorian century correction after the
 * switch day. Accessors express the day, plain or with the extra seconds, as centuries or
 * millennia since day 2451545.
 */
package app.astronomy;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * <p>
 * This class holds a Julian day, computed from a date in UTC, together with
 * a number of seconds which is added to it for the precise value.
 * </p>
 */
public final class JulianDay {

    /**
     * Julian day with time of day folded in, as computed or as passed in.
     */
    private final double julianDay;
    /**
     * Added only by the precise methods, as a fraction of an 86400-second day.
     */
    private final double secondsOfDay;

    /**
     * Stores both values as given, with no conversion.
     */
    public JulianDay(final double julianDay, final double secondsOfDay) {
        this.julianDay = julianDay;
        this.secondsOfDay = secondsOfDay;
    }

    //region Date computation

    /**
     * Computes the Julian day which corresponds to the year, month, day
     * and time of day of a date.
     * <p>
     * January and February are regarded as the 13th and 14th month of the preceding year.
     * </p>
     */
    private double computeJulianDay(final GregorianCalendar d) {
        int year;

        if (d.get(Calendar.ERA) == GregorianCalendar.BC) {
            year = -d.get(Calendar.YEAR);
        } else {
            year = d.get(Calendar.YEAR);
        }

        // Calendar months are zero-based, so one is added to get 1 to 12.
        int month = d.get(Calendar.MONTH) + 1;

        /*
         * If the current month is January or February, the
         * logical month becomes 13 or 14 of the prior year.
         */
        if (month < 3) {
            month = month + 12;
            year = year - 1;
        }

        final double day = d.get(Calendar.DAY_OF_MONTH);
        final double hour = d.get(Calendar.HOUR_OF_DAY);
        final double minute = d.get(Calendar.MINUTE);
        final double second = d.get(Calendar.SECOND);

        /* The day of the month including the time of day as a fraction. */
        final var dayDecimal = day + (hour + (minute + (second / 60)) / 60) / 24;

        // For 1 January 2000 at 12:00 UTC, year 1999 and month 13 give 2452653 + 428 + 1.5 -
        // 1524.5 = 2451558.
        double jd = Math.floor(365.25 * (year + 4716))
                + Math.floor(30.6001 * (month + 1))
                + dayDecimal
                - 1524.5;

        final var century = Math.floor(year / 100.0);

        // The Gregorian correction is applied only when the day computed so far is past 2299160;
        // in the example, century 19 adds 2 - 19 + 4 = -13, giving 2451545.
        final boolean gregorian = jd > 2299160.0;

        if (gregorian) {
            jd += (2 - century) + Math.floor(century / 4.0);
        }

        return jd;
    }

    /** Returns the copy of a date object, but with UTC time zone. */
    static GregorianCalendar copyToUtc(final GregorianCalendar date) {
        final var d = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Copies the instant, so the fields read later are the UTC date and time of that moment.
        d.setTimeInMillis(date.getTimeInMillis());

        // The era is then taken from the source calendar's field.
        d.set(GregorianCalendar.ERA, date.get(GregorianCalendar.ERA));

        return d;
    }

    /** Computes a Julian day given a Gregorian calendar date. */
    public JulianDay(final GregorianCalendar date, final double secondsOfDay) {
        this.julianDay = computeJulianDay(copyToUtc(date));
        this.secondsOfDay = secondsOfDay;
    }

    //endregion

    public double centuriesSinceJ2000() {
        // Days since day 2451545 divided by 36525 days per century, ignoring secondsOfDay.
        return (julianDay - 2451545) / 36525;
    }

    public double getJulianDay() {
        return julianDay;
    }

    public double centuriesSinceJ2000Precise() {
        return (toPreciseJulianDay() - 2451545) / 36525;
    }

    public double toPreciseJulianDay() {
        // Seconds are converted to a fraction of a day, so 43200 adds 0.5.
        return julianDay + secondsOfDay / 86400;
    }

    public double millenniaSinceJ2000() {
        return centuriesSinceJ2000Precise() / 10;
    }

    @Override
    public String toString() {
        return String.format("%.5f", julianDay);
    }
}
