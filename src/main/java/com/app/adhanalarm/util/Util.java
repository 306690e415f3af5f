/*
 * Static helpers for a prayer-times app. They keep cities in three places: a database of names
 * through DBListCityHelper, a plain-text coordinate list, and serialized City files in the app
 * cache directory. They also compute prayer times from preferences through PrayTime, format GMT
 * offsets and dates, and draw a city's schedule into a shareable bitmap. The coordinate list and
 * the per-city files are both named by the "name;lat;long[;country[;realCountry]]" key from
 * keyForCityCoord. The static FORCE_REFRESH_CACHE flag is set by saveInPreferences and cleared
 * whenever getCityFromCache runs with forceRefresh true.
 */
package com.app.adhanalarm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import com.app.adhanalarm.R;
import com.app.adhanalarm.colorpicker.ColorPickerPreference;
import com.app.adhanalarm.db.DBListCityHelper;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Util {

    /**
     * Offsets whose absolute value in hours is below this, that is under 15 minutes, are snapped
     * to exactly zero by calculateGMT and fixGMT, so they print as "GMT+0".
     */
    public static final double GMT_DELTA = 0.25;

    public static final String GMT = "GMT";

    public static final String DEFAULT_SECOND_TEXT_COLOR = "#C0C0C0";

    public static final String DEFAULT_NEXT_TEXT_COLOR = "#3A3A3A";

    public static final String DEFAULT_TEXT_COLOR = "#FFFFFF";

    public static final String CALCULATION_METHOD = "calculationMethod";

    public static final String CALCULATION_METHOD_DEFAULT = "MWL";

    public static final String JURISTIC_METHOD = "juristicMethod";

    public static final String JURISTIC_METHOD_DEFAULT = "Shafii";

    public static final String HIGH_ADJUSTMENT = "highAdjustment";

    public static final String HIGH_ADJUSTMENT_DEFAULT = "Angle Based";

    public static final String TIME_FORMAT = "timeFormat";

    public static final String TIME_FORMAT_DEFAULT = "24-Hour format";

    public static final String DEFAULT_CITY_KEY = "default_city";

    public static final String NEXT_TEXT_COLOR_KEY = "nextTextColor";

    public static final String TEXT_COLOR_KEY = "textColor";

    public static final String SECOND_TEXT_COLOR_KEY = "secondTextColor";

    public static final String NOTIF_KEY = "notifications";

    public static final String ADHAN_KEY = "adhan";

    /**
     * Minutes before a prayer time when the notification is sent
     */
    public static final int DELAY_BEFORE_NOTIF = 5;

    /**
     * Notification delay in ms
     */
    public static final int NOTIF_DELAY = 30 * 1000;

    /**
     * Adhan notification delay in ms
     */
    public static final int ADHAN_NOTIF_DELAY = 30 * 1000;

    /** Delay in ms before a cached city is refreshed */
    public static final long CITY_REFRESH_DELAY = 1000 * 60 * 3;

    /** Delta in ms used to know if we have to show the next prayer time (ex: 35sec) */
    public static final int DELTA_FOR_NEXT_PRAYER = 35 * 1000;

    /**
     * Maps a city name to a suffix for the city query (fixCityParam) and to a replacement country
     * code (fixCountryCode); it is filled once by the static block.
     */
    public static HashMap<String, String> citiesFixCountryCode = new HashMap<String, String>();

    /**
     * Per country code, a two-element array of "dd-MM HH:mm" strings, start then end, which fixDst
     * parses into a window inside the local year.
     */
    public static HashMap<String, String[]> dstFixCountryCode = new HashMap<String, String[]>();

    /**
     * Shared mutable flag: saveInPreferences sets it to true after storing a value, and
     * getCityFromCache resets it to false after any call made with forceRefresh true.
     */
    public static boolean FORCE_REFRESH_CACHE = false;

    public static final SimpleDateFormat EARTHTOOLS_API_DATE_FORMATTER = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);

    public static final SimpleDateFormat ISOTIME_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * The pattern has no year, so parsed values fall in 1970 until fixDst overwrites the YEAR
     * field with the local calendar's year.
     */
    public static final SimpleDateFormat FIX_DST_DATE_FORMATTER = new SimpleDateFormat("dd-MM HH:mm", Locale.ENGLISH);

    public static final int SIMULATE_RELOAD_DELAY = 1500;

    public static final String INTENT_SHARE = "Share";

    public static final String ATTACH_TYPE = "image/png";

    public static final String SHARE_DIRECTORY = "salattimes/share";

    public static final String SHARE_FILENAME = "city.png";

    public static final String MARKET_URL = "https://market.android.com/details?id=com.app.adhanalarm";

    public static final String BACKGROUND_COLOR = "#EC009300";

    public static final String LIST_CITIES_PARAM = "listCitiesParam";

    public static final String CITY_PARAM = "city";

    public static final String NEW_LINE = "\n";

    public static final String CITY_VARIABLE = "#city#";

    /**
     * This is the default interval in minutes for isLastUpdateOutOfDate.
     */
    public static final int OUT_OF_DATE = 3;

    /**
     * Used by formatDate through Android's DateFormat: the day, the full month name, then the
     * four-digit year.
     */
    public static final String DATE_PATTERN = "dd MMMM yyyy";

    /**
     * Compared with the stored calculation-method preference in getPrayerTimes; a match selects
     * the non-zero tuning offsets.
     */
    public static final String CALCULATION_METHOD_UOIF = "UOIF \u00d9\ufffd\u00d8\u00b1\u00d9\u2020\u00d8\u00b3\u00d8\u00a7";

    /**
     * Built lazily by configurePainters and used only by generateCityBitmap; they stay null until
     * the first bitmap is drawn.
     */
    private static Paint whitePaint;
    private static Paint prayerPaint;
    private static Paint datePaint;
    private static Paint backPaint;

    private static final String CITIES_COORDS_FILE_NAME = "citiesGps";

    private static final String LAST_KNOWN_CITY_FILE_NAME = "lastKnownCity";

    private static final String UNKNOWN = "Unknown";

    /**
     * generateCityBitmap indexes this array with the same position as the getPrayerTimes list, so
     * that list must hold at most six entries once Sunset is removed.
     */
    private static final String[] SALAT_NAMES = new String[] { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };

    /**
     * Set before the paints are built, so configurePainters creates them only once per process, at
     * the density of the first context it receives.
     */
    private static boolean isPaintersConfigured = false;

    /**
     * Loaded once from assets by getArabicTypeface and reused for every later call.
     */
    private static Typeface ARABIC_TYPEFACE = null;

    static {
        // Country code corrections for some cities
        citiesFixCountryCode.put("Bagdad", "Irak");
        citiesFixCountryCode.put("New Delhi", "India");
        citiesFixCountryCode.put("Hobart", "Australia");
        citiesFixCountryCode.put("Kingston", "JM");
        citiesFixCountryCode.put("Montreal", "Canada");
        citiesFixCountryCode.put("Rome", "Italia");
        citiesFixCountryCode.put("Roma", "Italia");
        citiesFixCountryCode.put("Stockholm", "Sweden");
        citiesFixCountryCode.put("Koweit City", "Koweit");
        citiesFixCountryCode.put("Alexandria", "EG");
        citiesFixCountryCode.put("Manille", "Philippines");
        citiesFixCountryCode.put("Beyrouth", "Liban");
        citiesFixCountryCode.put("Benghazi", "Libya");
        citiesFixCountryCode.put("Berlin", "Germany");
        citiesFixCountryCode.put("Cardiff", "UK");
        citiesFixCountryCode.put("Dzaoudzi", "KM");
        citiesFixCountryCode.put("Edinburgh", "UK");
        citiesFixCountryCode.put("Glasgow", "UK");
        citiesFixCountryCode.put("Hong Kong", "CN");
        citiesFixCountryCode.put("Ottawa", "Canada");
        citiesFixCountryCode.put("Rabat", "Maroc");
        // The empty value makes fixCityParam return "Singapour," and fixCountryCode return an
        // empty code.
        citiesFixCountryCode.put("Singapour", "");
        citiesFixCountryCode.put("Vitoria", "Spain");
        citiesFixCountryCode.put("Hamburg", "Deutschland");
        citiesFixCountryCode.put("London", "UK");
        citiesFixCountryCode.put("New York", "NY");
        // Both entries are parsed with the day-first pattern; fixDst treats the instants strictly
        // between them, in the local year, as needing one extra hour.
        dstFixCountryCode.put("US", new String[] { "11-03 02:00", "04-11 02:00" });
        dstFixCountryCode.put("CA", new String[] { "11-03 02:00", "04-11 02:00" });
    }

    /**
     * A new DBListCityHelper is opened on each call; a null context or city skips the insert.
     */
    public static void addCityInDB(Context context, String city) {
        if (context != null && city != null) {
            DBListCityHelper db = new DBListCityHelper(context);
            db.insertCity(city);
        }
    }

    public static void removeCityInDB(Context context, String city) {
        if (context != null && city != null) {
            DBListCityHelper db = new DBListCityHelper(context);
            db.removeCity(city);
        }
    }

    /**
     * Returns an empty list for a null context; otherwise it returns whatever listCities gives
     * back.
     */
    public static ArrayList<String> getCitiesFromDB(Context context) {
        ArrayList<String> cities = new ArrayList<String>();
        if (context != null) {
            DBListCityHelper db = new DBListCityHelper(context);
            cities = db.listCities();
        }
        return cities;
    }

    /**
     * Each line of the cache file is one key from keyForCityCoord; a missing file or a null
     * context gives an empty list.
     */
    public static ArrayList<String> getCitiesCoordsFromCache(Context context) {
        ArrayList<String> listCities = new ArrayList<String>();
        if (context != null) {
            File file = new File(context.getCacheDir(), CITIES_COORDS_FILE_NAME);
            if (file.exists()) {
                listCities = getContentFile(file);
            }
        }
        return listCities;
    }

    /**
     * Appends the key only when that exact line is absent, so repeated calls with the same name,
     * coordinates and codes add no duplicates. A location without latitude and longitude yields a
     * null key, and nothing is written.
     */
    public static void addCityCoordInCache(Context context, GeoLocation location) {
        if (context != null && location != null) {
            String city = location.getLocationName();

            ArrayList<String> cities = getCitiesCoordsFromCache(context);

            String key = keyForCityCoord(city, location);

            if (key != null && !cities.contains(key)) {
                File file = new File(context.getCacheDir(), CITIES_COORDS_FILE_NAME);
                try {
                    FileOutputStream fos = new FileOutputStream(file, true);
                    // getBytes uses the platform default charset, which matches the
                    // default-charset InputStreamReader in getContentFile.
                    fos.write(new StringBuilder(key).append(NEW_LINE).toString().getBytes());
                    fos.close();
                }
                catch (Exception e) {
                    // in case of exception, nothing to do
                }
            }
        }
    }

    /**
     * Linear scan for the first line whose first field equals the name. The fourth field becomes
     * the country code and a fifth field the real country code. Example: "Paris;48.85;2.35;FR"
     * gives a GeoLocation with code FR and no real code. A malformed number throws
     * NumberFormatException to the caller.
     */
    public static GeoLocation getCityCoordFromCache(Context context, String city) {
        GeoLocation location = null;
        if (context != null && city != null) {
            ArrayList<String> cities = getCitiesCoordsFromCache(context);
            // The loop condition stops at the first match, so an earlier line wins over later
            // lines with the same name.
            for (int i = 0; i < cities.size() && location == null; i++) {
                String[] value = cities.get(i).split(";");
                if (value.length >= 3 && city.equals(value[0])) {
                    location = new GeoLocation(city, Double.valueOf(value[1]), Double.valueOf(value[2]));
                    if (value.length >= 4) {
                        location.setCountryCode(value[3]);
                    }
                    if (value.length == 5) {
                        location.setRealCountryCode(value[4]);
                    }
                }
            }
        }
        return location;
    }

    /**
     * Coordinates are matched by their String.valueOf text, so 48.85 matches only a stored
     * "48.85"; a value saved with other digits is not found.
     */
    public static GeoLocation getCityCoordFromCache(Context context, double latitude, double longitude) {
        GeoLocation location = null;
        if (context != null) {
            ArrayList<String> cities = getCitiesCoordsFromCache(context);
            for (int i = 0; i < cities.size() && location == null; i++) {
                String[] value = cities.get(i).split(";");
                if (value.length >= 3 && value[1].equals(String.valueOf(latitude)) && value[2].equals(String.valueOf(longitude))) {
                    location = new GeoLocation(value[0], latitude, longitude);
                    if (value.length >= 4) {
                        location.setCountryCode(value[3]);
                    }
                    if (value.length == 5) {
                        location.setRealCountryCode(value[4]);
                    }
                }
            }
        }
        return location;
    }

    /**
     * Example: "Paris" at 48.85, 2.35 with country FR and no real code gives
     * "Paris;48.85;2.35;FR". Without latitude and longitude the key is null.
     */
    private static String keyForCityCoord(String city, GeoLocation location) {
        String key = null;
        if (city != null && location != null && location.isLatAndLongPresent()) {
            key = new StringBuilder(city).append(";").append(location.getLatitude()).append(";").append(location.getLongitude())
                    .append(location.getCountryCode() != null ? (";" + location.getCountryCode()) : "")
                    .append(location.getRealCountryCode() != null ? (";" + location.getRealCountryCode()) : "").toString();
        }
        return key;
    }

    /**
     * Reads every line into a list. If reading throws partway, the lines collected so far are
     * still returned.
     */
    private static ArrayList<String> getContentFile(File file) {
        ArrayList<String> content = new ArrayList<String>();

        if (file != null && file.exists()) {
            DataInputStream in = null;
            try {
                FileInputStream fis = new FileInputStream(file);
                in = new DataInputStream(fis);
            }
            catch (Exception e) {
                // If the file can't be opened, an empty list is returned before any reader is
                // created.
                return content;
            }
            BufferedReader br;
            try {
                br = new BufferedReader(new InputStreamReader(in));

                String strLine;

                while (true) {
                    strLine = br.readLine();
                    if (strLine != null) {
                        content.add(strLine);
                    }
                    else {
                        break;
                    }
                }

                // Closing the DataInputStream also closes the FileInputStream it wraps.
                in.close();
            }
            catch (Exception e1) {
                // Do nothing
            }
        }

        return content;

    }

    /**
     * Same lookup with forceRefresh false, so a fresh cache file is always used.
     */
    public static City getCityFromCache(Context context, String city, GeoLocation location) {
        return getCityFromCache(context, city, location, false);
    }

    /**
     * Returns the serialized City only if its file exists, is younger than CITY_REFRESH_DELAY, and
     * no refresh is forced; otherwise it returns null so the caller fetches the city again.
     */
    public static City getCityFromCache(Context context, String name, GeoLocation location, boolean forceRefresh) {
        City city = null;
        if (context != null && name != null) {

            // Compute name of the city file

            // Add latitude and longitude if exist
            if (location != null && location.isLatAndLongPresent()) {
                // The file name becomes the full key, for example "Paris;48.85;2.35;FR", which is
                // the same name saveCityInCache writes; without coordinates the bare name is used.
                name = keyForCityCoord(name, location);
            }

            // Freshness uses the file's modification time: with the three-minute delay, a file
            // written two minutes ago is read, and one written four minutes ago is ignored.
            File file = new File(context.getCacheDir(), name);

            // Check is file exists and is not to old
            if (file.exists() && !forceRefresh && ((System.currentTimeMillis() - file.lastModified()) < CITY_REFRESH_DELAY)) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    city = (City) ois.readObject();
                    // Called on each City read back from the file, before it is returned.
                    city.putIdToNext();
                }
                catch (Exception e) {
                    // Unreadable cache file: no city is returned
                }
                finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        }
                        catch (Exception e) {
                            // nothing to do
                        }
                    }
                }
            }

            // The global flag is cleared after the read attempt, even when no file existed, so one
            // forced call consumes the refresh request.
            if (forceRefresh) {
                FORCE_REFRESH_CACHE = false;
            }
        }
        return city;
    }

    /**
     * Overwrites (append false) the file named by the same key scheme that getCityFromCache reads,
     * so a later lookup with the same name and location finds it.
     */
    public static void saveCityInCache(Context context, City city, GeoLocation location) {
        if (context != null && city != null) {
            String name;

            // Add latitude ans longitude if exist
            if (location != null && location.isLatAndLongPresent()) {
                name = keyForCityCoord(city.getName(), location);
            }
            else {
                name = city.getName();
            }

            File file = new File(context.getCacheDir(), name);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file, false);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(city);
            }
            catch (Exception e) {
                // Cache file could not be written, nothing to do
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (Exception e) {
                        // Nothing to do
                    }
                }
            }
        }
    }

    /**
     * Offset in hours = (local - UTC) ms / 3,600,000, rendered as "GMT±H[:30]". Example:
     * 19,800,000 ms gives 5.5, split into "5" and "5", so the fraction .5 adds 30 minutes:
     * "GMT+5:30". A value of -3.5 gives hours -3 and minutes 30, printed "GMT-3:30".
     */
    public static String calculateGMT(Calendar localCalendar, Calendar utcCalendar, String dst, String countryCode) {
        String gmt = GMT;

        if (localCalendar != null && utcCalendar != null) {
            double diff = (((double) (localCalendar.getTimeInMillis() - utcCalendar.getTimeInMillis())) / (1000 * 60 * 60));

            // A gap under 15 minutes, such as clock jitter between the two calendars, becomes 0
            // and prints "GMT+0".
            if (Math.abs(diff) < GMT_DELTA) {
                diff = 0;
            }

            String[] parts = String.valueOf(diff).split("[.]");
            int hours = Integer.valueOf(parts[0]);
            float decimal = Float.valueOf("." + parts[1]);
            int min = 0;

            // A fraction strictly between .25 and .75 gives :30. A fraction above .75 rounds the
            // hour away from zero, so 5.8 becomes "GMT+6". A fraction of .25 or less, or exactly
            // .75, keeps the whole hour, so 5.75 prints "GMT+5".
            if (decimal < 0.75 && decimal > 0.25) {
                min = 30;
            }
            else if (decimal > 0.75) {
                hours = hours + (diff < 0 ? -1 : 1);
            }

            // Check if we have to fix the DST issue based on whether or not we are in a daylight saving time range and update hours accordingly
            if (UNKNOWN.equals(dst) && fixDst(localCalendar, countryCode)) {
                hours = hours + 1;
            }

            // The sign comes from diff and the minus is stripped from the hour digits, so -3 hours
            // print as "GMT-3", not "GMT--3".
            gmt = new StringBuilder(gmt).append((diff >= 0 ? "+" : "-")).append(String.valueOf(hours).replace("-", "")).append((min != 0 ? (":" + min) : ""))
                    .toString();
        }
        return gmt;
    }

    /**
     * Same formatting as calculateGMT, but the offset comes from the device default time zone at
     * the current instant (DST included), with no DST correction.
     */
    public static String fixGMT() {
        String gmt = GMT;
        double diff = ((double) TimeZone.getDefault().getOffset(new Date().getTime()) / (1000 * 60 * 60));
        if (Math.abs(diff) < GMT_DELTA) {
            diff = 0;
        }

        String[] parts = String.valueOf(diff).split("[.]");
        int hours = Integer.valueOf(parts[0]);
        float decimal = Float.valueOf("." + parts[1]);
        int min = 0;

        if (decimal < 0.75 && decimal > 0.25) {
            min = 30;
        }
        else if (decimal > 0.75) {
            hours = hours + (diff < 0 ? -1 : 1);
        }

        return new StringBuilder(gmt).append((diff >= 0 ? "+" : "-")).append(String.valueOf(hours).replace("-", "")).append((min != 0 ? (":" + min) : ""))
                .toString();
    }

    /**
     * Returns true only for a country listed in dstFixCountryCode whose local instant lies
     * strictly inside the window. Unknown countries, null input and parse errors give false.
     */
    private static boolean fixDst(Calendar localCalendar, String countryCode) {
        boolean fixDst = false;

        if (localCalendar != null && countryCode != null) {
            String[] dates = dstFixCountryCode.get(countryCode);
            if (dates != null) {
                try {
                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(FIX_DST_DATE_FORMATTER.parse(dates[0]));
                    // The YEAR field is copied from the local calendar so the window is rebuilt
                    // for the year being checked.
                    startDate.set(Calendar.YEAR, localCalendar.get(Calendar.YEAR));

                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(FIX_DST_DATE_FORMATTER.parse(dates[1]));
                    endDate.set(Calendar.YEAR, localCalendar.get(Calendar.YEAR));

                    // Comparison is by instant, and both bounds are excluded, so an instant equal
                    // to the start or the end gets no correction.
                    if (localCalendar.after(startDate) && localCalendar.before(endDate)) {
                        fixDst = true;
                    }
                }
                catch (Exception e) {
                    // nothing to do
                }
            }
        }

        return fixDst;

    }

    /**
     * Check if the last update is out of date or not
     * 
     * @return true if the last update is out of date, false otherwise
     */
    public static boolean isLastUpdateOutOfDate(Date lastUpdate) {
        return isLastUpdateOutOfDate(lastUpdate, OUT_OF_DATE);
    }

    /**
     * Check if the last update is out of date or not
     * 
     * @return true if the last update is out of date, false otherwise
     */
    public static boolean isLastUpdateOutOfDate(Date lastUpdate, int interval) {
        // A null date counts as out of date, so callers refresh when no update has happened yet.
        boolean outOfDate = true;
        if (lastUpdate != null) {

            // Last update date plus the interval in minutes
            Calendar lastUpdateCalendar = Calendar.getInstance(TimeZone.getDefault());
            lastUpdateCalendar.setTime(lastUpdate);
            // Example: a last update at 10:00 with interval 3 is out of date from just after 10:03
            // on.
            lastUpdateCalendar.add(Calendar.MINUTE, interval);

            Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault());
            currentCalendar.setTime(new Date());

            outOfDate = currentCalendar.after(lastUpdateCalendar);
        }

        return outOfDate;
    }

    /**
     * Splits the trimmed string on single whitespace characters and skips empty tokens, so runs of
     * spaces collapse. Trace: "  new   york " trims to "new   york", splits to
     * ["new","","","york"], and rebuilds as "New York". Only the first letter is changed. Null or
     * blank input is returned unchanged.
     */
    public static String capitalize(String str) {
        String res = str;
        if (res != null && !"".equals(res.trim())) {
            String[] tokens = res.trim().split("\\s");
            res = "";
            for (int i = 0; i < tokens.length; i++) {
                if (!"".equals(tokens[i])) {
                    char capLetter = Character.toUpperCase(tokens[i].charAt(0));
                    if (i != 0) {
                        res = new StringBuilder(res).append(" ").toString();
                    }
                    res = new StringBuilder(res).append(capLetter).append(tokens[i].substring(1, tokens[i].length())).toString();
                }
            }
        }
        return res;
    }

    /**
     * Example: "Rome" becomes "Rome,Italia"; unlisted names come back unchanged, and a null name
     * is returned as null because HashMap allows a null lookup.
     */
    public static String fixCityParam(String city) {
        String fixedCity = city;
        if (citiesFixCountryCode.containsKey(city)) {
            fixedCity = new StringBuilder(city).append(",").append(citiesFixCountryCode.get(city)).toString();
        }
        return fixedCity;
    }

    /**
     * For a listed city the mapped code replaces the given one, whatever was passed in; otherwise
     * the given code is returned.
     */
    public static String fixCountryCode(String city, String countryCode) {
        String fixedCode = countryCode;
        if (citiesFixCountryCode.containsKey(city)) {
            fixedCode = citiesFixCountryCode.get(city);
        }
        return fixedCode;
    }

    /**
     * A null date is formatted as the current moment.
     */
    public static String formatDate(Date date) {
        return DateFormat.format(DATE_PATTERN, date != null ? date : new Date()).toString();
    }

    /**
     * Finds the best available provider for the passed in criteria.
     * 
     * @param locationManager
     * @param criteria
     * @param enabledOnly
     * @return the best provider name, or null
     */
    public static String getBestProviderForLocation(LocationManager locationManager, Criteria criteria, boolean enabledOnly) {
        String bestProvider = null;
        if (locationManager != null && criteria != null) {
            bestProvider = locationManager.getBestProvider(criteria, enabledOnly);
        }
        return bestProvider;
    }

    /**
     * Writes up to five lines, in order: name, latitude, longitude, time-zone ID, country code.
     * The four lines after the name are written only when coordinates exist, and the last only
     * with a non-null code. getLastKnownCity reads the lines back by position.
     */
    public static void storeLastKnownCity(Context context, GeoLocation city) {
        if (context != null && city != null) {
            File file = new File(context.getCacheDir(), LAST_KNOWN_CITY_FILE_NAME);

            try {
                FileOutputStream fos = new FileOutputStream(file, false);
                // String.valueOf writes a null name as the text "null".
                fos.write(new StringBuilder(String.valueOf(city.getLocationName())).append(NEW_LINE).toString().getBytes());
                if (city.isLatAndLongPresent()) {
                    fos.write(new StringBuilder(String.valueOf(city.getLatitude())).append(NEW_LINE).toString().getBytes());
                    fos.write(new StringBuilder(String.valueOf(city.getLongitude())).append(NEW_LINE).toString().getBytes());
                    fos.write(new StringBuilder(city.getTimeZone().getID()).append(NEW_LINE).toString().getBytes());
                    String countryCode = city.getCountryCode();
                    if (countryCode != null) {
                        fos.write(new StringBuilder(countryCode).append(NEW_LINE).toString().getBytes());
                    }
                }
                fos.close();
            }
            catch (Exception e) {
                // Saving the last known city is optional
            }
        }
    }

    /**
     * Starts from the default city in preferences and the coordinates in resources. If the
     * last-known file has at least one line, each field is replaced by position. Missing lines
     * become NaN coordinates, the default time zone and a null country code.
     */
    public static GeoLocation getLastKnownCity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        GeoLocation location = new GeoLocation(prefs.getString(DEFAULT_CITY_KEY, context.getString(R.string.default_city_value)),
                Double.valueOf(context.getString(R.string.default_city_latitude)), Double.valueOf(context.getString(R.string.default_city_longitude)));
        if (context != null) {
            ArrayList<String> list = getContentFile(new File(context.getCacheDir(), LAST_KNOWN_CITY_FILE_NAME));
            int size = list.size();
            if (size > 0) {
                location.setLocationName(list.get(0));
                // A file holding only the name sets the coordinates to NaN, replacing the resource
                // defaults.
                location.setLatitude(size > 1 ? Double.valueOf(list.get(1)) : Double.NaN);
                location.setLongitude(size > 2 ? Double.valueOf(list.get(2)) : Double.NaN);
                location.setTimeZone(size > 3 ? TimeZone.getTimeZone(list.get(3)) : TimeZone.getDefault());
                location.setCountryCode(size > 4 ? list.get(4) : null);
            }
        }
        return location;
    }

    /**
     * Scales by the display density and adds 0.5, so an int cast rounds to nearest. Example:
     * density 2.0 and 250 gives 500.5, cast to 500. A null context returns the input unchanged.
     */
    public static float dpiToPixels(Context context, float dpi) {
        float pixels = dpi;
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            pixels = (dpi * density + 0.5f);
        }
        return pixels;
    }

    /**
     * Shrinks the size by 0.4 per character: startSize 20 with a 10-character text gives 16. A
     * null text keeps startSize.
     */
    public static float getTextSize(String text, float startSize) {
        float textSize = startSize;
        if (text != null) {
            textSize = startSize - (text.length() / 2.5f);
        }
        return textSize;
    }

    /**
     * Sets PrayTime from four preferences, each turned into an index of its resource array,
     * computes times for the city's own date, coordinates and time zone, and drops one entry. It
     * returns null when the city has no coordinates.
     */
    public static ArrayList<String> getPrayerTimes(Context context, City city) {
        ArrayList<String> prayers = null;
        if (context != null && city != null && city.isLatAndLongPresent()) {
            PrayTime prayTime = new PrayTime();

            // Get preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Time format 
            prayTime.setTimeFormat(getIndexForSettingValue(context, context.getResources().getStringArray(R.array.time_format),
                    prefs.getString(TIME_FORMAT, context.getResources().getString(R.string.default_time_format))));

            // Calculation method
            String calculationMethod = prefs.getString(CALCULATION_METHOD, context.getResources().getString(R.string.default_calculation_method));
            // getIndexForSettingValue returns -1 when the stored preference text is not in the
            // array.
            prayTime.setCalcMethod(getIndexForSettingValue(context, context.getResources().getStringArray(R.array.calculation_method), calculationMethod));

            // Juristic method
            String juristicMethod = prefs.getString(JURISTIC_METHOD, context.getResources().getString(R.string.default_juristic_method));
            prayTime.setAsrJuristic(getIndexForSettingValue(context, context.getResources().getStringArray(R.array.juristic_method), juristicMethod));

            prayTime.setAdjustHighLats(getIndexForSettingValue(context, context.getResources().getStringArray(R.array.high_adjustment),
                    prefs.getString(HIGH_ADJUSTMENT, context.getResources().getString(R.string.default_high_adjustment))));

            // Tune times
            int tune[] = new int[] { 0, 0, 0, 0, 0, 0, 0 };

            // Seven minute offsets are passed to tune, one per time in PrayTime's list before
            // Sunset is removed. Only the UOIF method changes them from zero.
            if (CALCULATION_METHOD_UOIF.equals(calculationMethod)) {
                tune = new int[] { -5, 0, 5, 0, 0, 5, 5 };
            }

            prayTime.tune(tune);

            GeoLocation location = city.getLocation();
            Calendar cal = Calendar.getInstance();
            // The date comes from the city's current date, not from the device clock.
            cal.setTime(city.getCurrentDate());

            // The time zone is given in hours from the city's location. After this, index 4 is
            // removed, so the returned list is one shorter than PrayTime's.
            prayers = prayTime.getPrayerTimes(cal, location.getLatitude(), location.getLongitude(), location.getTimeZoneInHours());

            // Remove the Sunset time
            prayers.remove(4);
        }
        return prayers;
    }

    /**
     * Save a preference value and force the cache refresh
     * 
     * @param context
     * @param property
     * @param value
     */
    public static void saveInPreferences(Context context, String property, String value) {
        // Null context, property or value does nothing. Otherwise the value is stored, and the
        // flag then makes the next forced cache read bypass the City file.
        if (context != null && property != null && value != null) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(property, value);
            // commit writes synchronously, so the value is stored before the refresh flag is
            // raised.
            editor.commit();

            FORCE_REFRESH_CACHE = true;
        }
    }

    /**
     * Returns the first index whose entry equals value, or -1 for no match or any null argument.
     * Example: values {"MWL","ISNA"} and "ISNA" give 1.
     */
    public static int getIndexForSettingValue(Context context, String[] values, String value) {
        int index = -1;
        if (context != null && value != null && values != null) {
            for (int i = 0; i < values.length && index == -1; i++) {
                if (value.equals(values[i])) {
                    index = i;
                }
                else {
                    index = -1;
                }
            }
        }
        return index;
    }

    /**
     * Color preferences are read as objects, turned into an int through their text, and converted
     * to ARGB strings; a missing key falls back to the default constant. A non-null context always
     * yields all three keys; a null context yields an empty map.
     */
    public static HashMap<String, String> getColorsFromPreferences(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Map<String, ?> allPrefs = preferences.getAll();
            Object nextPref = allPrefs.get(NEXT_TEXT_COLOR_KEY);
            String nextColor = (nextPref != null) ? ColorPickerPreference.convertToARGB(Integer.valueOf(nextPref.toString())) : DEFAULT_NEXT_TEXT_COLOR;

            Object textColorPref = allPrefs.get(TEXT_COLOR_KEY);
            String textColor = (textColorPref != null) ? ColorPickerPreference.convertToARGB(Integer.valueOf(textColorPref.toString())) : DEFAULT_TEXT_COLOR;

            Object secondTextColorPref = allPrefs.get(SECOND_TEXT_COLOR_KEY);
            String secondTextColor = (secondTextColorPref != null) ? ColorPickerPreference.convertToARGB(Integer.valueOf(secondTextColorPref.toString())) : DEFAULT_SECOND_TEXT_COLOR;

            map.put(NEXT_TEXT_COLOR_KEY, nextColor);
            map.put(TEXT_COLOR_KEY, textColor);
            map.put(SECOND_TEXT_COLOR_KEY, secondTextColor);
        }

        return map;
    }

    /**
     * Parses "HH:mm" or "hh:mm pm" strings and returns the index of the first prayer strictly
     * later than the city's current time. Example: at 13:10 with
     * ["05:10","06:40","12:30","15:45",…], the result is 3. The result is -1 when every time has
     * passed or the list is empty.
     */
    public static int getIndexNextPrayer(City city, ArrayList<String> prayers) {
        int next = -1;
        if (city != null && prayers != null) {
            
            if (!prayers.isEmpty()) {
                Calendar currentTime = Calendar.getInstance();
                currentTime.setTime(city.getCurrentDate());
                Calendar prayerTime = Calendar.getInstance();
                prayerTime.setTime(city.getCurrentDate());

                for (int i = 0; i < prayers.size() && next == -1; i++) {
                    String prayerHour = prayers.get(i);
    
                    // Entries marked PrayTime.InvalidTime are skipped, so they can never be chosen
                    // as next.
                    if (!PrayTime.InvalidTime.equals(prayerHour)) {
    
                        // Prayer hour 
                        String tmp = prayerHour.substring(0, 2);
                        // The first two characters must parse, so "5:10" (where substring gives
                        // "5:") is skipped, while "05:10" is read.
                        if (isInteger(tmp)) {
                            int hour = Integer.valueOf(tmp);
                            // Check if after noon
                            hour = hour + ((prayerHour.contains("pm") && hour != 12) ? 12 : 0);

                            // Prayer minutes
                            if (isInteger(prayerHour.substring(3, 5))) {
                                int min = Integer.valueOf(prayerHour.substring(3, 5));

                                // Set prayer time to the requested prayer time
                                prayerTime.set(Calendar.HOUR_OF_DAY, hour);
                                // Seconds and milliseconds are still those of the current date, so
                                // a prayer in the current minute is not before-equal-excluded: it
                                // equals currentTime and is not picked.
                                prayerTime.set(Calendar.MINUTE, min);

                                // Check if we have to show the next prayer time as the highlighted one
                                if (currentTime.before(prayerTime)) {
                                    next = i;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return next;
    }

    /**
     * Returns true when the target time is 0 to 35 s ahead: the prayer itself for adhan, or 5
     * minutes earlier for a notification. Both calendars start from now and only hour and minute
     * are changed, so diff is a whole number of minutes plus a few ms. The result is true only
     * while the clock shows the target hour and minute. Non-numeric hour or minute text throws
     * NumberFormatException.
     */
    public static boolean isNextPrayerNow(String time, boolean adhan) {
        boolean isNow = false;

        if (time != null) {
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTime(new Date());
            Calendar prayerTime = Calendar.getInstance();
            prayerTime.setTime(new Date());

            // Prayer hour 
            int hour = Integer.valueOf(time.substring(0, 2));
            // Check if after noon
            hour = hour + ((time.contains("pm") && hour != 12) ? 12 : 0);

            // Prayer minutes
            int min = Integer.valueOf(time.substring(3, 5));

            // Set prayer time to the requested prayer time
            prayerTime.set(Calendar.HOUR_OF_DAY, hour);
            if (adhan) {
                prayerTime.set(Calendar.MINUTE, min);
            }
            else {
                // Lenient Calendar handling carries a negative minute back into the hour, so
                // "13:02" targets 12:57.
                prayerTime.set(Calendar.MINUTE, min - DELAY_BEFORE_NOTIF);
            }

            // Check if we have to show the next prayer time as the highlighted one
            long diff = prayerTime.getTimeInMillis() - currentTime.getTimeInMillis();
            isNow = (diff >= 0 && diff <= DELTA_FOR_NEXT_PRAYER);
        }

        return isNow;
    }

    public static boolean isNextPrayerNow(String time) {
        return isNextPrayerNow(time, false);
    }

    /**
     * Returns null for any id outside 0 to 5.
     */
    public static String getSalatNamesFromId(int id) {
        String name = null;
        if (id >= 0 && id < SALAT_NAMES.length) {
            name = SALAT_NAMES[id];
        }
        return name;
    }

    /**
     * Draws a 250x240 dp image: the background resource, a header box with the centered name and
     * date, then a box with one name/time row every 20 dp from y=110, so six rows end at 210
     * inside the box that ends at 220. A null context or city returns null.
     */
    public static Bitmap generateCityBitmap(Context context, City city) {
        Bitmap bitmap = null;

        if (context != null && city != null) {
            configurePainters(context);

            int width = (int) (dpiToPixels(context, 250));
            int height = (int) (dpiToPixels(context, 240));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_background));
            background.setBounds(0, 0, width, height);
            background.draw(canvas);

            canvas.drawRoundRect(new RectF(dpiToPixels(context, 20), dpiToPixels(context, 20), dpiToPixels(context, 230), dpiToPixels(context, 70)),
                    dpiToPixels(context, 4), dpiToPixels(context, 4), backPaint);
            String name = city.getName();
            float dimText = whitePaint.measureText(name);
            // x is the centre minus half the measured width, which centres the text; y is the text
            // baseline, not its top.
            canvas.drawText(name, width / 2 - dimText / 2, dpiToPixels(context, 40), whitePaint);

            // Draw the current date
            String currentDate = new StringBuilder(Util.formatDate(city.getCurrentDate())).append(" ").toString();
            if (currentDate != null && !"".equals(currentDate)) {
                dimText = datePaint.measureText(currentDate);
                canvas.drawText(currentDate, width / 2 - dimText / 2, dpiToPixels(context, 60), datePaint);
            }

            // Draw the back rectangle for prayer times
            canvas.drawRoundRect(new RectF(dpiToPixels(context, 20), dpiToPixels(context, 90), dpiToPixels(context, 230), dpiToPixels(context, 220)), dpiToPixels(
                    context, 4), dpiToPixels(context, 4), backPaint);

            // Draw each prayer time
            ArrayList<String> prayerTimes = getPrayerTimes(context, city);
            // startY is in dp and is converted on each row, so the spacing scales with density.
            int startY = 110;
            for (int i = 0; prayerTimes != null && i < prayerTimes.size(); i++) {
                // SALAT_NAMES has six entries, so a times list longer than six would index past
                // it.
                canvas.drawText(SALAT_NAMES[i], dpiToPixels(context, 60), dpiToPixels(context, startY), prayerPaint);
                canvas.drawText(prayerTimes.get(i), dpiToPixels(context, 160), dpiToPixels(context, startY), prayerPaint);
                startY += 20;
            }
        }
        return bitmap;
    }

    /**
     * The flag is raised before any paint is built, and later calls return at once, so the sizes
     * keep the first context's density.
     */
    private static void configurePainters(Context context) {
        if (!isPaintersConfigured && context != null) {
            isPaintersConfigured = true;

            whitePaint = new Paint();
            whitePaint.setAntiAlias(true);
            whitePaint.setStrokeWidth(1);
            whitePaint.setTextSize(dpiToPixels(context, 20));
            whitePaint.setColor(Color.WHITE);
            whitePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            prayerPaint = new Paint();
            prayerPaint.setAntiAlias(true);
            prayerPaint.setStrokeWidth(1);
            prayerPaint.setTextSize(dpiToPixels(context, 13));
            prayerPaint.setColor(Color.WHITE);
            prayerPaint.setTypeface(getArabicTypeface(context));

            datePaint = new Paint();
            datePaint.setAntiAlias(true);
            datePaint.setStrokeWidth(1);
            datePaint.setTextSize(dpiToPixels(context, 12));
            datePaint.setColor(Color.parseColor(Util.DEFAULT_SECOND_TEXT_COLOR));

            backPaint = new Paint();
            backPaint.setAntiAlias(true);
            backPaint.setStrokeWidth(1);
            backPaint.setTextSize(dpiToPixels(context, 12));
            backPaint.setColor(Color.parseColor(Util.BACKGROUND_COLOR));
        }
    }

    /**
     * Newlines become "<br />" and "#link#" becomes an anchor to MARKET_URL before Html.fromHtml
     * parses the result.
     */
    public static Spanned formatContent(String content) {
        Spanned spanned = new SpannedString(content);
        if (content != null) {
            spanned = Html.fromHtml(content.replace(NEW_LINE, "<br />")
                    .replace("#link#", "<a href=\"" + MARKET_URL + "\">" + MARKET_URL + "</a>"));
        }
        return spanned;
    }

    /**
     * Tries the best enabled fine-accuracy provider's last fix, then the best coarse one. Any
     * exception, such as a missing provider or a refused location permission, leaves null.
     */
    public static Location getCurrentLocation(Context context) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(true);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location currentLocation = null;
        try {
            String provider = locationManager.getBestProvider(criteria, true);
            currentLocation = locationManager.getLastKnownLocation(provider);

            // If no fine we use the coarse provider
            if (currentLocation == null) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                currentLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, true));
            }
        }
        catch (Exception e) {
        }

        return currentLocation;
    }

    /**
     * Offset of the device default zone at this instant, DST included, in fractional hours.
     */
    public static double getGMTOffset() {
        Calendar now = new GregorianCalendar();
        // A half-hour zone keeps its fraction. For example, 19,800,000 ms gives 5.5.
        return now.getTimeZone().getOffset(now.getTimeInMillis()) / (1000.0 * 60 * 60);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so null
     * gives false; "05" gives true.
     */
    public static boolean isInteger(String s) {
        boolean isInteger = false;
        try {
            Integer.parseInt(s);
            isInteger = true;
        }
        catch (NumberFormatException e) {
        }
        return isInteger;
    }

    /**
     * Loaded once from the assets font; a null context on the first call returns null and retries
     * on the next call.
     */
    public static Typeface getArabicTypeface(Context context) {
        if (ARABIC_TYPEFACE == null && context != null) {
            ARABIC_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "dejavusans.ttf");
        }

        return ARABIC_TYPEFACE;
    }

    /**
     * When afterSunset is true, one day is added before reading the fields and removed afterwards,
     * so the caller's calendar ends as it started. The month is 1-based and indexes the
     * hijri_months array at month - 1. The output is "day month, year" followed by the
     * anno_hegirae string.
     */
    public static String hijriDateToString(fi.joensuu.joyds1.calendar.Calendar hijriDate, Context context, ArrayList<String> prayerTimes, boolean afterSunset) {
        boolean addedDay = false;

        if (afterSunset) {
            addedDay = true;
            hijriDate.addDays(1);
        }

        String day = String.valueOf(hijriDate.getDay());
        String month = context.getResources().getStringArray(R.array.hijri_months)[hijriDate.getMonth() - 1];
        String year = String.valueOf(hijriDate.getYear());

        if (addedDay) {
            hijriDate.addDays(-1);
        }

        return new StringBuilder(day).append(" ").append(month).append(", ").append(year).append(" ").append(context.getResources().getString(R.string.anno_hegirae))
                .toString();
    }
}
