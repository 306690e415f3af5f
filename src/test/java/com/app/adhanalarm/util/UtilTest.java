/*
 * Checks Util under Robolectric, using the application's resources and default shared preferences.
 * It covers half-hour rounding of zone offsets, which prayer time is next, the tune for the UOIF
 * method, when a prayer counts as now, and round trips through the coordinate, city and last-city
 * caches. Tests that change the JVM default zone rely on restoreZone running after each of them.
 */
package com.app.adhanalarm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.app.adhanalarm.R;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Time-zone text, next-prayer choice and the file caches of Util.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Read when JUnit builds the instance for a test, before the test body changes the default
     * zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        // Without this, the Kolkata or GMT±n default that a test sets would stay in force for
        // later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * Builds two calendars at noon on the first of the month that differ only by the given hours,
     * so calculateGMT sees just that gap; for example, -3.8 hours becomes -13,680,000 ms.
     */
    private static String gmt(double hours, int month, String dst) {
        Calendar utc = new GregorianCalendar(2026, month, 1, 12, 0);
        Calendar local = (Calendar) utc.clone();
        local.add(Calendar.MILLISECOND, (int) (hours * 3600000));
        return Util.calculateGMT(local, utc, dst, "US");
    }

    private static GeoLocation rabat() {
        return new GeoLocation("Rabat", 34.0209, -6.8416);
    }

    private static void assertRabat(GeoLocation read) {
        assertEquals("Rabat", read.getLocationName());
        assertEquals(34.0209, read.getLatitude(), 0);
        assertEquals(-6.8416, read.getLongitude(), 0);
    }

    private static int nextAt(int hour, ArrayList<String> times) {
        City city = new City("Makkah");
        // GregorianCalendar counts months from zero, so 11 is December.
        city.setCurrentDate(new GregorianCalendar(2026, 11, 15, hour, 0).getTime());
        return Util.getIndexNextPrayer(city, times);
    }

    private static String hhmm(Calendar time) {
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    @Test
    public void calculateGmtRoundsToHalfHoursAndFixesUnknownDst() {
        // Expected rounding: 5.8 h goes to GMT+6 and -3.8 h to GMT-4, while exact half hours keep
        // ":30". Both 0.2 and -0.2 give "GMT+0", with no minus sign.
        assertEquals("GMT+5:30", gmt(5.5, Calendar.JANUARY, null));
        assertEquals("GMT+6", gmt(5.8, Calendar.JANUARY, null));
        assertEquals("GMT-4", gmt(-3.8, Calendar.JANUARY, null));
        assertEquals("GMT-3:30", gmt(-3.5, Calendar.JANUARY, null));
        assertEquals("GMT+0", gmt(0.2, Calendar.JANUARY, null));
        assertEquals("GMT+0", gmt(-0.2, Calendar.JANUARY, null));
        // With dst "Unknown", the same five hours behind reads GMT-4 in July and GMT-5 in
        // December.
        assertEquals("GMT-4", gmt(-5, Calendar.JULY, "Unknown"));
        assertEquals("GMT-5", gmt(-5, Calendar.DECEMBER, "Unknown"));
    }

    @Test
    public void fixGmtFormatsTheDefaultZone() {
        // Asia/Kolkata stays at +5:30 all year, so the expectation holds on any day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("GMT+5:30", Util.fixGMT());
    }

    @Test
    public void nextPrayerIsTheFirstValidTimeStillAhead() {
        ArrayList<String> times = new ArrayList<String>(Arrays.asList("05:31", "06:51", "12:16", "15:20", "17:41", "18:56"));
        // At 04:00, 05:31 is still ahead, giving 0; at 13:00, 15:20 gives 3. At 20:00 every time
        // has passed, and the answer is -1 rather than a wrap to the next morning.
        assertEquals(0, nextAt(4, times));
        assertEquals(3, nextAt(13, times));
        assertEquals(-1, nextAt(20, times));
        // An entry marked InvalidTime is skipped, so at 04:00 the answer moves to 06:51 at index
        // 1.
        times.set(0, PrayTime.InvalidTime);
        assertEquals(1, nextAt(4, times));
    }

    @Test
    public void theUoifMethodChosenInSettingsGetsItsTune() {
        // Stores entry 7 of calculation_method exactly as the settings list would save it; the
        // test takes this entry and PrayTime method 7 to be the same method.
        String uoif = context.getResources().getStringArray(R.array.calculation_method)[7];
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Util.CALCULATION_METHOD, uoif).commit();
        City city = new City("Rabat");
        city.setLocation(rabat());
        city.setCurrentDate(new GregorianCalendar(2026, 11, 15, 9, 0).getTime());

        ArrayList<String> tuned = Util.getPrayerTimes(context, city);
        PrayTime plain = new PrayTime();
        plain.setCalcMethod(7);
        Calendar date = new GregorianCalendar(2026, 11, 15);
        ArrayList<String> untuned = plain.getPrayerTimes(date, 34.0209, -6.8416, rabat().getTimeZoneInHours());
        assertEquals(minutes(untuned.get(0)) - 5, minutes(tuned.get(0)));
        // Util's list lacks one entry that PrayTime's list has before this point, so untuned index
        // 6 pairs with tuned index 5, which must be 5 minutes later.
        assertEquals(minutes(untuned.get(6)) + 5, minutes(tuned.get(5)));
    }

    /**
     * "05:31" gives 5 × 60 + 31 = 331; both fields must have two digits.
     */
    private static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    @Test
    public void prayerIsNowAtItsTimeOrFiveMinutesBeforeWithoutAdhan() throws InterruptedException {
        // Near noon: a reminder for 00:00-00:04 would be put on the day before
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // An offset of 12 minus the UTC hour puts local time near noon: at UTC hour 20 the zone is
        // GMT-8. The hours 0 to 23 give GMT+12 to GMT-11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        Calendar now = Calendar.getInstance();
        // Late in a minute, the minute could change before Util reads the clock; at second 57 the
        // test sleeps 4 seconds and lands at second 1 of the next minute.
        if (now.get(Calendar.SECOND) >= 55) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000);
            now = Calendar.getInstance();
        }
        String current = hhmm(now);
        now.add(Calendar.MINUTE, Util.DELAY_BEFORE_NOTIF);
        String inFive = hhmm(now);

        // A prayer at the current minute counts as now only when the flag is true; one
        // DELAY_BEFORE_NOTIF minutes ahead counts as now when the flag is false.
        assertTrue(Util.isNextPrayerNow(current, true));
        assertFalse(Util.isNextPrayerNow(current, false));
        assertTrue(Util.isNextPrayerNow(inFive, false));
    }

    @Test
    public void coordinateCacheReadsBackBothCountryCodes() {
        GeoLocation rabat = rabat();
        rabat.setCountryCode("Maroc");
        rabat.setRealCountryCode("MA");
        // The two codes differ, so a swap between them would fail for either lookup.
        Util.addCityCoordInCache(context, rabat);

        for (GeoLocation read : Arrays.asList(Util.getCityCoordFromCache(context, "Rabat"), Util.getCityCoordFromCache(context, 34.0209, -6.8416))) {
            assertRabat(read);
            assertEquals("Maroc", read.getCountryCode());
            assertEquals("MA", read.getRealCountryCode());
        }
    }

    @Test
    public void cityCacheReadsBackTheCityUnlessForced() {
        GeoLocation location = rabat();
        City city = new City("Rabat");
        city.setLocation(location);
        Util.saveCityInCache(context, city, location);

        City read = Util.getCityFromCache(context, "Rabat", location);
        assertEquals("Rabat", read.getName());
        assertRabat(read.getLocation());
        // With the fourth argument true, the call returns null even though the city was just
        // saved.
        assertNull(Util.getCityFromCache(context, "Rabat", location, true));
    }

    @Test
    public void lastKnownCityIsTheDefaultUntilOneIsStored() {
        GeoLocation paris = Util.getLastKnownCity(context);
        assertEquals("Paris", paris.getLocationName());
        assertEquals(48.8566, paris.getLatitude(), 0);
        assertEquals(2.3522, paris.getLongitude(), 0);

        GeoLocation rabat = rabat();
        rabat.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
        rabat.setCountryCode("MA");
        Util.storeLastKnownCity(context, rabat);

        GeoLocation read = Util.getLastKnownCity(context);
        assertRabat(read);
        assertEquals("Africa/Casablanca", read.getTimeZone().getID());
        assertEquals("MA", read.getCountryCode());
    }
}
