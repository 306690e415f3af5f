/*
 * Forward-geocodes a city name into a GeoLocation with coordinates and country codes, using a
 * cache kept through Util to avoid repeat requests. On a cache miss it queries the Google Maps
 * geocoding API and reads the first result's coordinates and address components. It then stores
 * the new location back into the cache.
 */
package com.app.adhanalarm.grabbers;

import android.content.Context;

import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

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
 * This class is responsible for grabbing cities from Google Maps API service.
 */
public class LocationGrabber {

    /**
     * Retrieves a {@link GeoLocation} for a city.
     */
    public static GeoLocation getLocationFromCity(Context context, String city) {
        GeoLocation coord = null;
        if (city != null) {
            // The cache lookup uses the name as given, while the request below sends
            // Util.fixCityParam's form of it.
            coord = Util.getCityCoordFromCache(context, city);
            if (coord == null) {
                try {

                    // Build the Http Client and call the google maps API.
                    DefaultHttpClient client = new DefaultHttpClient();
                    List<NameValuePair> qparams = new ArrayList<NameValuePair>();
                    qparams.add(new BasicNameValuePair("address", Util.fixCityParam(city)));
                    qparams.add(new BasicNameValuePair("sensor", "true"));

                    URI uri = URIUtils.createURI("http", "maps.googleapis.com", -1, "/maps/api/geocode/json",
                            URLEncodedUtils.format(qparams, "UTF-8"), null);
                    HttpGet getMethod = new HttpGet(uri);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = client.execute(getMethod, responseHandler);

                    // Get the status.
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    // A status other than OK returns null. Unlike CityGrabber, there is no
                    // last-known-city fallback here.
                    if ("OK".equals(status)) {
                        JSONArray results = json.getJSONArray("results");
                        JSONObject mainObject = results.getJSONObject(0);
                        if (mainObject != null) {
                            JSONObject geometryObject = mainObject.getJSONObject("geometry");
                            JSONObject locationObject = geometryObject.getJSONObject("location");
                            if (locationObject != null) {
                                // Coordinates are read as strings and parsed with Double.valueOf,
                                // so a non-numeric value throws and is swallowed below while coord
                                // is still null.
                                String latitude = locationObject.getString("lat");
                                String longitude = locationObject.getString("lng");
                                coord = new GeoLocation(city, Double.valueOf(latitude), Double.valueOf(longitude));
                                JSONArray adresses = mainObject.getJSONArray("address_components");
                                String countryCode = null;
                                String state = null;
                                // Stops at the first country entry. A state is recorded only from
                                // administrative_area_level_1 entries seen before it, matching on
                                // the first element of each types array.
                                for (int i = 0; i < adresses.length() && countryCode == null; i++) {
                                    JSONObject address = adresses.getJSONObject(i);
                                    JSONArray array = address.getJSONArray("types");
                                    if (array != null && "country".equals(array.get(0))) {
                                        countryCode = address.getString("short_name");
                                    } else if (array != null && "administrative_area_level_1".equals(array.get(0))) {
                                        state = address.getString("short_name");
                                    }
                                }
                                // The real country code keeps the raw value. The country code gets
                                // the state instead when the country is US or missing: for
                                // example, state NY with country US gives NY, while country FR
                                // gives Util.fixCountryCode(city, FR).
                                coord.setRealCountryCode(countryCode);
                                coord.setCountryCode((countryCode != null && !"US".equals(countryCode)) ? Util.fixCountryCode(city,
                                        countryCode) : state);
                                // Only complete lookups reach the cache. An exception after coord
                                // is built returns it without caching and without country codes.
                                Util.addCityCoordInCache(context, coord);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return coord;
    }
}
