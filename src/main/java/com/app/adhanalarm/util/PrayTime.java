/*
 * getPrayerTimes stores the place and the Julian date in fields that sun, noon and altitudeTime
 * read, so one instance runs one computation at a time. Each time is computed twice, each pass
 * starting from the previous result, because the sun's declination and the equation of time depend
 * on the hour. Maghrib, Isha and the high-latitude limits are applied next, and then each time is
 * formatted with its offset.
 */
package com.app.adhanalarm.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Computes Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha from the sun's position.
 */
public class PrayTime {

    /**
     * Returned for a time the sun never reaches, when the hour angle has no solution.
     */
    public static final String InvalidTime = "-----";

    /**
     * Per calculation method: Fajr angle, Maghrib angle (0 means sunset) and Isha angle (negative
     * means minutes after Maghrib).
     */
    private static final double[][] METHODS = { { 16, 4, 14 }, { 18, 0, 18 }, { 15, 0, 15 }, { 18, 0, 17 }, { 18.5, 0, -90 },
            { 19.5, 0, 17.5 }, { 17.7, 4.5, 14 }, { 12, 0, 12 } };

    /**
     * The sun's depression in degrees used for both sunrise and sunset.
     */
    private static final double SUNSET_ANGLE = 0.833;

    /**
     * 1 gives 12-hour text with am/pm; any other value gives 24-hour text.
     */
    private int timeFormat = 0;
    /**
     * Index into METHODS; the default 3 selects {18, 0, 17}.
     */
    private int calcMethod = 3;
    /**
     * 1 makes the Asr shadow factor 2; any other value makes it 1.
     */
    private int asrJuristic = 0;
    /**
     * 0 turns the limits off, 1 allows half the night, 2 a seventh, and any other value angle/60
     * of the night.
     */
    private int adjustHighLats = 3;
    /**
     * Read at indexes 0 to 6 by format, so tune must pass at least seven entries; the array is
     * kept, not copied.
     */
    private int[] offsets = new int[7];

    private double latitude;
    private double longitude;
    private double timeZone;
    private double julianDate;

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /**
     * Minutes added to each of the seven times.
     */
    public void tune(int[] minutes) {
        offsets = minutes;
    }

    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZoneHours) {
        // Latitude is kept in radians for the trigonometry and longitude in degrees, because noon
        // divides it by 15.
        this.latitude = Math.toRadians(latitude);
        this.longitude = longitude;
        this.timeZone = timeZoneHours;
        // Calendar.MONTH counts from 0, hence the +1.
        julianDate = julian(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));

        double[] m = METHODS[calcMethod];
        // Start guesses in hours; each pass also uses them to replace NaN, so a time missing in
        // the first pass does not make the second pass NaN.
        double[] guess = { 5, 6, 12, 13, 18, 18, 18 };
        double[] t = guess.clone();
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < t.length; i++) {
                if (Double.isNaN(t[i])) {
                    t[i] = guess[i];
                }
            }
            // Array order is Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha, the same order as
            // offsets and the returned list.
            t = new double[] { angleTime(m[0], t[0], -1), angleTime(SUNSET_ANGLE, t[1], -1), noon(t[2]), asr(t[3]),
                    angleTime(SUNSET_ANGLE, t[4], 1), angleTime(m[1], t[5], 1), angleTime(m[2], t[6], 1) };
        }

        // A Maghrib angle of 0 means Maghrib is sunset.
        if (m[1] == 0) {
            t[5] = t[4];
        }
        if (adjustHighLats > 0) {
            // Night length from sunset to the next sunrise: sunrise 6 and sunset 18 give 12 hours.
            double night = 24 - (t[4] - t[1]);
            // With the default method and limits: portion 18/60 = 0.3, times 12 hours, gives 3.6,
            // so Fajr is at the earliest 2.4, and a NaN Fajr becomes 2.4.
            t[0] = bound(t[0], t[1], -portion(m[0]) * night);
            // Only positive angles are bounded; Maghrib at sunset and Isha given in minutes are
            // left alone.
            if (m[1] > 0) {
                t[5] = bound(t[5], t[4], portion(m[1]) * night);
            }
            if (m[2] > 0) {
                t[6] = bound(t[6], t[4], portion(m[2]) * night);
            }
        }
        if (m[2] < 0) {
            // A negative Isha value is minutes after Maghrib: -90 adds 1.5 hours.
            t[6] = t[5] - m[2] / 60;
        }

        ArrayList<String> times = new ArrayList<String>();
        for (int i = 0; i < t.length; i++) {
            times.add(format(t[i], offsets[i]));
        }
        return times;
    }

    /** Julian date at 0h UT of the given day. */
    private static double julian(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year. For example, the
        // first day of year 2000 becomes 1999, month 13, century 19, which gives 2451544.5.
        if (month <= 2) {
            year--;
            month += 12;
        }
        int century = year / 100;
        // century / 4 is integer division: 19 gives 4.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + 2 - century + century / 4 - 1524.5;
    }

    /** Sun's declination (radians) and equation of time (hours) at local time t. */
    private double[] sun(double t) {
        // Days from Julian date 2451545.0 at the universal time of local hour t; subtracting
        // timeZone converts local time to UT.
        double d = julianDate + (t - timeZone) / 24 - 2451545.0;
        // g is the sun's mean anomaly and q its mean longitude; l is the ecliptic longitude and e
        // the obliquity.
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        // Right ascension is turned into hours by dividing degrees by 15.
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = q / 15 - rightAscension;
        // The equation of time is moved into -12 to 12 hours by removing whole days.
        return new double[] { Math.asin(Math.sin(e) * Math.sin(l)), eqt - 24 * Math.round(eqt / 24) };
    }

    private double noon(double t) {
        // For example, longitude 15 in zone 1 gives 12 - eqt.
        return 12 + timeZone - longitude / 15 - sun(t)[1];
    }

    /** Time before (direction -1) or after (1) noon when the sun is at the given altitude; NaN if never. */
    private double altitudeTime(double altitude, double t, int direction) {
        double declination = sun(t)[0];
        // A cosH outside -1..1 makes acos return NaN, and that NaN ends up as InvalidTime.
        double cosH = (Math.sin(altitude) - Math.sin(latitude) * Math.sin(declination)) / (Math.cos(latitude) * Math.cos(declination));
        return noon(t) + direction * Math.toDegrees(Math.acos(cosH)) / 15;
    }

    private double angleTime(double degreesBelow, double t, int direction) {
        // Angles below the horizon become negative altitudes.
        return altitudeTime(Math.toRadians(-degreesBelow), t, direction);
    }

    private double asr(double t) {
        // Shadow ratio at Asr: factor plus the noon shadow. When latitude equals declination the
        // ratio is 1, which gives an altitude of 45 degrees.
        double shadow = (asrJuristic == 1 ? 2 : 1) + Math.tan(Math.abs(latitude - sun(t)[0]));
        return altitudeTime(Math.atan(1 / shadow), t, 1);
    }

    private double portion(double angle) {
        return adjustHighLats == 1 ? 0.5 : adjustHighLats == 2 ? 1.0 / 7 : angle / 60;
    }

    /** Keeps time within limit hours of base; a missing time becomes base + limit. */
    private static double bound(double time, double base, double limit) {
        // Fajr passes a negative limit, so base + limit falls before sunrise.
        return Double.isNaN(time) || Math.abs(time - base) > Math.abs(limit) ? base + limit : time;
    }

    private String format(double time, int offset) {
        if (Double.isNaN(time)) {
            return InvalidTime;
        }
        // Rounds to minutes, adds the offset and wraps into 0..1439, even for negatives: -0.5 h
        // gives -30, which becomes 1410, or 23:30.
        int minutes = (int) ((Math.round(time * 60 + offset) % 1440 + 1440) % 1440);
        int hour = minutes / 60;
        if (timeFormat != 1) {
            return String.format(Locale.US, "%02d:%02d", hour, minutes % 60);
        }
        // Hour 13 gives "01:.. pm", 12 gives "12:.. pm" and 0 stays "00:.. am".
        return String.format(Locale.US, "%02d:%02d %s", hour > 12 ? hour - 12 : hour, minutes % 60, hour < 12 ? "am" : "pm");
    }
}
