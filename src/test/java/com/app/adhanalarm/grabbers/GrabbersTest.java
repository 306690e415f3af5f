/*
 * Calls LocationGrabber and CityGrabber against the services that Device.services() sets up before
 * each test. A known city name must resolve to coordinates and two country codes, and an unknown
 * one to null. Coordinates must resolve to the nearest city and also update the last-known city
 * kept through Util. City data built from a GeoLocation must carry the time zone of its longitude
 * and a current date in that zone.
 */
package com.app.adhanalarm.grabbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The grabbers against the stand-in geocoding and time-zone services.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabbersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every grabber call finds the services already in place.
        Device.services();
    }

    @Test
    public void aKnownCityGivesItsCoordinatesAndCountryAnUnknownOneNothing() {
        GeoLocation newYork = LocationGrabber.getLocationFromCity(app, "New York");
        // Coordinates only need to match to within 0.01 degree.
        assertEquals(40.71, newYork.getLatitude(), 0.01);
        assertEquals(-74.01, newYork.getLongitude(), 0.01);
        // getRealCountryCode holds the country code, while getCountryCode holds a regional or
        // local name: "NY" for New York and "Italia" for Rome.
        assertEquals("US", newYork.getRealCountryCode());
        assertEquals("NY", newYork.getCountryCode());

        GeoLocation rome = LocationGrabber.getLocationFromCity(app, "Rome");
        assertEquals("IT", rome.getRealCountryCode());
        assertEquals("Italia", rome.getCountryCode());

        // A name with no match gives null, not a GeoLocation with zero coordinates.
        assertNull(LocationGrabber.getLocationFromCity(app, "Atlantis"));
    }

    @Test
    public void coordinatesGiveTheNearestCityWhichBecomesTheLastKnown() {
        Location location = new Location("gps");
        location.setLatitude(48.9);
        location.setLongitude(2.4);
        // A point just outside Paris resolves to Paris, and the lookup itself saves the result as
        // the last-known city, so no separate save is needed.
        GeoLocation paris = CityGrabber.getCityFromLocation(app, location);
        assertEquals("Paris", paris.getLocationName());
        assertEquals("FR", paris.getCountryCode());
        assertEquals("Paris", Util.getLastKnownCity(app).getLocationName());
    }

    @Test
    public void cityDataTakesTheZoneAndDateOfItsLongitude() {
        City tokyo = CityGrabber.getCityData("Tokyo", new GeoLocation("Tokyo", 35.6762, 139.6503));
        // The raw offset must be 9 hours, which is 32400000 ms.
        assertEquals(9 * 3600000, tokyo.getTimeZone().getRawOffset());

        Calendar shown = Calendar.getInstance();
        shown.setTime(tokyo.getCurrentDate());
        // The city's current date must follow the GMT+9 wall clock: same day of month, and hour
        // and minute within one minute of each other, which allows for a minute tick between the
        // two readings.
        Calendar there = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        assertEquals(there.get(Calendar.DAY_OF_MONTH), shown.get(Calendar.DAY_OF_MONTH));
        int minutes = (there.get(Calendar.HOUR_OF_DAY) - shown.get(Calendar.HOUR_OF_DAY)) * 60 + there.get(Calendar.MINUTE) - shown.get(Calendar.MINUTE);
        assertTrue(Math.abs(minutes) <= 1);
    }
}
