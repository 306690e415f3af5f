/*
 * Computes PrayTime results for a fixed day in Makkah and a fixed summer day at latitude 65, and
 * compares the returned lists of "HH:mm" strings. Helpers build a configured PrayTime, fetch the
 * seven times in index order from FAJR to ISHA, and turn times into minutes of the day so that
 * gaps wrap correctly across midnight. Each test changes one setting and checks that only the
 * times it should affect move, either in the expected direction or by the expected amount.
 */
package com.app.adhanalarm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.app.adhanalarm.model.City;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Prayer times for Makkah on 15 December 2026, and at 65°N on 21 June 2026, under each setting.
 */
public class PrayTimeTest {

    /**
     * These are indices into the list getPrayerTimes returns; sunset and Maghrib are separate
     * entries.
     */
    private static final int FAJR = 0, SUNRISE = 1, DHUHR = 2, ASR = 3, SUNSET = 4, MAGHRIB = 5, ISHA = 6;

    /**
     * Method, juristic and format are passed as raw integers; the tests rely only on the times
     * each value produces.
     */
    private static PrayTime prayTime(int method, int juristic, int format) {
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(method);
        prayTime.setAsrJuristic(juristic);
        prayTime.setTimeFormat(format);
        return prayTime;
    }

    private static ArrayList<String> makkah(PrayTime prayTime) {
        // GregorianCalendar months are zero-based, and the last argument is the zone offset in
        // hours, 3.
        return prayTime.getPrayerTimes(new GregorianCalendar(2026, 11, 15), 21.4225, 39.8262, 3);
    }

    private static ArrayList<String> north(int adjust) {
        PrayTime prayTime = new PrayTime();
        prayTime.setAdjustHighLats(adjust);
        // At latitude 65 on this day, the unadjusted Fajr and Isha come back as InvalidTime, which
        // the high-latitude test relies on.
        return prayTime.getPrayerTimes(new GregorianCalendar(2026, 5, 21), 65, 39.8262, 3);
    }

    private static int minutes(String time) {
        // Only the first five characters are read, so "03:20 pm" gives 3 * 60 + 20 = 200, the same
        // as "03:20"; callers therefore pass 24-hour strings.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static int gap(String from, String to) {
        // Adding 1440 before the modulo keeps the gap positive across midnight: from 23:30 to
        // 00:15 gives (15 - 1410 + 1440) % 1440 = 45.
        return (minutes(to) - minutes(from) + 1440) % 1440;
    }

    private static void assertOnlyMoved(ArrayList<String> before, ArrayList<String> after, Integer... moved) {
        for (int i = 0; i < before.size(); i++) {
            // moved holds boxed Integers, and i is autoboxed for contains, so the indices compare
            // by value.
            if (Arrays.asList(moved).contains(i)) {
                assertNotEquals(before.get(i), after.get(i));
            }
            else {
                assertEquals(before.get(i), after.get(i));
            }
        }
    }

    @Test
    public void dhuhrIsAtSolarNoonBetweenSunriseAndSunset() {
        ArrayList<String> times = makkah(new PrayTime());
        // 12:00 + 3 h zone - 39.8262°/15 (2 h 39.30 min) - equation of time 4.94 min = 12:15.76
        assertEquals("12:16", times.get(DHUHR));
        // Dhuhr must fall strictly between sunrise and sunset.
        assertTrue(minutes(times.get(SUNRISE)) < minutes(times.get(DHUHR)));
        assertTrue(minutes(times.get(DHUHR)) < minutes(times.get(SUNSET)));
    }

    @Test
    public void calculationMethodMovesOnlyItsOwnTimes() {
        // Switching from method 3 to method 5 may change only Fajr and Isha.
        assertOnlyMoved(makkah(prayTime(3, 0, 0)), makkah(prayTime(5, 0, 0)), FAJR, ISHA);

        ArrayList<String> makkah = makkah(prayTime(4, 0, 0));
        // Method 4 puts Isha exactly 90 minutes after Maghrib.
        assertEquals(90, gap(makkah.get(MAGHRIB), makkah.get(ISHA)));

        ArrayList<String> jafari = makkah(prayTime(0, 0, 0));
        // With method 0, Maghrib comes later than sunset instead of at it.
        assertTrue(minutes(jafari.get(MAGHRIB)) > minutes(jafari.get(SUNSET)));
    }

    @Test
    public void hanafiAsrIsLaterAndNothingElseMoves() {
        ArrayList<String> shafii = makkah(prayTime(3, 0, 0));
        ArrayList<String> hanafi = makkah(prayTime(3, 1, 0));
        assertOnlyMoved(shafii, hanafi, ASR);
        assertTrue(minutes(hanafi.get(ASR)) > minutes(shafii.get(ASR)));
    }

    @Test
    public void twelveHourFormatGivesTheSameInstantsAndNextPrayerReadsThem() {
        ArrayList<String> h24 = makkah(prayTime(3, 0, 0));
        ArrayList<String> h12 = makkah(prayTime(3, 0, 1));
        assertEquals("12:16 pm", h12.get(DHUHR));
        assertEquals("03:20 pm", h12.get(ASR));
        for (int i = 0; i < h12.size(); i++) {
            String time = h12.get(i);
            // Converts a 12-hour time back to 24-hour: the hour mod 12, plus 12 for pm. "12:16 pm"
            // gives 0 + 12 = 12, and "03:20 pm" gives 3 + 12 = 15.
            int hour = Integer.parseInt(time.substring(0, 2)) % 12 + (time.endsWith("pm") ? 12 : 0);
            assertEquals(h24.get(i), String.format("%02d%s", hour, time.substring(2, 5)));
        }

        City city = new City("Makkah");
        // At 15:00, with Asr at 15:20, Asr is the next prayer.
        city.setCurrentDate(new GregorianCalendar(2026, 11, 15, 15, 0).getTime());
        // Sunset is dropped before asking for the next prayer; the indices up to ASR are
        // unchanged, so the expected index is still 3.
        h12.remove(SUNSET);
        assertEquals(ASR, Util.getIndexNextPrayer(city, h12));
    }

    @Test
    public void highLatitudeAdjustmentFillsMissingFajrAndIsha() {
        ArrayList<String> none = north(0);
        // With adjustment 0, neither time can be computed, and both come back as InvalidTime.
        assertEquals(PrayTime.InvalidTime, none.get(FAJR));
        assertEquals(PrayTime.InvalidTime, none.get(ISHA));

        // Adjustment 3 fills both Fajr and Isha with valid "HH:mm" times.
        ArrayList<String> angle = north(3);
        assertTrue(angle.get(FAJR).matches("\\d\\d:\\d\\d"));
        assertTrue(angle.get(ISHA).matches("\\d\\d:\\d\\d"));

        // Adjustment 1 puts Isha midway through the night, so the gap from sunset to Isha must
        // match the gap from Isha to sunrise within one minute.
        ArrayList<String> midnight = north(1);
        int afterSunset = gap(midnight.get(SUNSET), midnight.get(ISHA));
        assertTrue(Math.abs(afterSunset - gap(midnight.get(ISHA), midnight.get(SUNRISE))) <= 1);
    }

    @Test
    public void tuneShiftsEachTimeByItsOffset() {
        // The offsets are minutes per index. Sunrise, Asr and sunset get 0, and every tuned time
        // must differ from the plain one by exactly its offset.
        int[] tune = { -5, 0, 5, 0, 0, 5, 5 };
        PrayTime prayTime = new PrayTime();
        prayTime.tune(tune);
        ArrayList<String> tuned = makkah(prayTime);
        ArrayList<String> plain = makkah(new PrayTime());
        for (int i = 0; i < tune.length; i++) {
            assertEquals(tune[i], minutes(tuned.get(i)) - minutes(plain.get(i)));
        }
    }
}
