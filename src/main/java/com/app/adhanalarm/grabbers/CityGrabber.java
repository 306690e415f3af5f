/*
 * Resolves place data over HTTP. getCityFromLocation turns coordinates into a GeoLocation with a
 * city name and country code by reverse geocoding. getCityData turns a named GeoLocation into a
 * City with a time zone and current local date, using the Earth Tools time zone service. Both
 * methods are static and keep no state of their own; getCityFromLocation reads and fills a
 * coordinate cache and the last known city through Util. Failures are mostly swallowed, so callers
 * get null, a partial City or a fallback based on the device clock, depending on where the error
 * occurs.
 */
package com.app.adhanalarm.grabbers;

import android.content.Context;
import android.location.Location;

import com.app.adhanalarm.grabbers.handlers.EarthToolsHandler;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for grabbing cities from Google Maps and Earth Tool API service.
 */
public class CityGrabber {

    /**
     * Retrieves the parameters of a given city.
     */
    public static City getCityData(String city, GeoLocation cityLocation) {
        City cityData = null;
        // Returns null unless a name and a location with both coordinates are given. Otherwise a
        // City is always returned, with at least its name, location and last update set.
        if (city != null && cityLocation != null && cityLocation.isLatAndLongPresent()) {
            cityData = new City(city);
            cityData.setLocation(cityLocation);

            try {
                // Build the HttpClient and the http GET method.
                DefaultHttpClient client = new DefaultHttpClient();
                // The coordinates go into the path; for example, latitude 10.5 and longitude 20.25
                // request /timezone/10.5/20.25. Port -1 selects the default HTTP port.
                URI uri = URIUtils.createURI("http", "www.earthtools.org", -1, "/timezone/"
                        + cityLocation.getLatitude() + "/" + cityLocation.getLongitude(), null, null);
                HttpGet getMethod = new HttpGet(uri);

                // Execute the response handler.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or more. That exception lands in the device-clock fallback below.
                String response = client.execute(getMethod, responseHandler);

                // Parse the response.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // EarthToolsHandler matches local names, which only a namespace-aware parser gives
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                // Refuse external entities in the downloaded document
                try {
                    parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // Feature not supported by this parser
                }
                EarthToolsHandler handler = new EarthToolsHandler();
                // getBytes uses the platform default charset to turn the body back into bytes for
                // the parser.
                parser.parse(new ByteArrayInputStream(response.getBytes()), handler);

                // Errors from here on are caught by the inner handler and never reach the
                // device-clock fallback, so a bad time string leaves the City without a time zone
                // or date.
                try {

                    // Get information from the earth tool parser.
                    String utcTime = handler.utctime;
                    String localTime = handler.localtime;

                    // Both times must be non-null, non-blank and not the literal "NA". Otherwise
                    // nothing is set here and no fallback applies.
                    if (localTime != null && utcTime != null && !"".equals(localTime.trim()) && !"NA".equals(localTime)
                            && !"".equals(utcTime.trim()) && !"NA".equals(utcTime)) {

                        // Parse the time strings
                        Date localTimeDate = Util.EARTHTOOLS_API_DATE_FORMATTER.parse(localTime);
                        Date utcTimeDate = Util.ISOTIME_DATE_FORMATTER.parse(utcTime);

                        // Both instants go into default-zone calendars, which Util.calculateGMT
                        // receives with the service's dst value and the real country code. Its
                        // result is used as a zone ID, and TimeZone.getTimeZone gives GMT for an
                        // ID it cannot parse.
                        Calendar utcTimeCal = Calendar.getInstance(TimeZone.getDefault());
                        utcTimeCal.setTime(utcTimeDate);

                        Calendar localTimeCal = Calendar.getInstance(TimeZone.getDefault());
                        localTimeCal.setTime(localTimeDate);

                        // Compute the GMT offset
                        String gmt = Util.calculateGMT(localTimeCal, utcTimeCal, handler.dst, cityLocation.getRealCountryCode());

                        // Set up the city's data
                        cityData.setTimeZone(TimeZone.getTimeZone(gmt));
                        // The current date is the service's local time for the city, not the
                        // device clock.
                        cityData.setCurrentDate(localTimeCal.getTime());
                    }
                } catch (Exception e) {
                    // Ignore
                }
            } catch (Exception e) {

                // Build city's current date and local time zone.
                Calendar currentCal = Calendar.getInstance(TimeZone.getDefault());
                // Network, HTTP status and XML failures end here: the zone comes from Util.fixGMT
                // and the date from the device clock.
                String gmt = Util.fixGMT();
                cityData.setTimeZone(TimeZone.getTimeZone(gmt));
                cityData.setCurrentDate(currentCal.getTime());
            }

            // Set the last update date
            cityData.setLastUpdate(new Date());
        }
        return cityData;
    }

    /**
     * Retrieves the city for a given location object.
     */
    public static GeoLocation getCityFromLocation(Context context, Location location) {
        GeoLocation cityLocation = null;
        if (location != null) {
            // A cache hit on these coordinates returns at once, with no request.
            cityLocation = Util.getCityCoordFromCache(context, location.getLatitude(), location.getLongitude());
            if (cityLocation == null) {
                try {
                    // Build the HttpClient and calling the Google Maps API.
                    DefaultHttpClient client = new DefaultHttpClient();
                    List<NameValuePair> qparams = new ArrayList<NameValuePair>();
                    // URLEncodedUtils encodes the comma as %2C, giving for example
                    // latlng=10.5%2C20.25&sensor=true.
                    qparams.add(new BasicNameValuePair("latlng", location.getLatitude() + "," + location.getLongitude()));
                    qparams.add(new BasicNameValuePair("sensor", "true"));
                    URI uri = URIUtils.createURI("http", "maps.googleapis.com", -1, "/maps/api/geocode/json",
                            URLEncodedUtils.format(qparams, "UTF-8"), null);
                    HttpGet getMethod = new HttpGet(uri);

                    // Execute the response handler.
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = client.execute(getMethod, responseHandler);

                    // Get JSON properties
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    // Only the first result is read. Any status other than OK returns the last
                    // known city from Util instead of null.
                    if ("OK".equals(status)) {
                        JSONArray results = json.getJSONArray("results");
                        JSONObject mainAddress = results.getJSONObject(0);
                        JSONArray adresses = mainAddress.getJSONArray("address_components");

                        // Retrieve the city name and the country code.
                        String city = null;
                        String countryCode = null;
                        // The loop ends once both values are found. An entry is matched only by
                        // the first element of its types array, and either value stays null if no
                        // entry matches.
                        for (int i = 0; i < adresses.length() && (city == null || countryCode == null); i++) {
                            JSONObject address = adresses.getJSONObject(i);
                            JSONArray array = address.getJSONArray("types");
                            if (array != null && "locality".equals(array.get(0))) {
                                city = address.getString("short_name");
                            }
                            if (array != null && "country".equals(array.get(0))) {
                                countryCode = address.getString("short_name");
                            }
                        }

                        // The city name may be null here. The device's own coordinates are kept,
                        // not those of the geocoding result.
                        cityLocation = new GeoLocation(city, location.getLatitude(), location.getLongitude());
                        cityLocation.setCountryCode(Util.fixCountryCode(city, countryCode));

                        // Update cache
                        Util.addCityCoordInCache(context, cityLocation);
                        // Caching under these coordinates lets the next call for them skip the
                        // request. The stored last known city is what a later non-OK status
                        // returns.
                        Util.storeLastKnownCity(context, cityLocation);
                    } else {
                        cityLocation = Util.getLastKnownCity(context);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        // Null when location is null, or when an exception is thrown before a location is built.
        return cityLocation;
    }
}
