/*
 * A mutable holder of a place. Its time zone starts as the device's default zone,
 * getTimeZoneInHours turns the zone's offset at this moment into hours, and NaN in either
 * coordinate marks the position as missing.
 */
package com.app.adhanalarm.model;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Name, coordinates, country codes and time zone of a place.
 */
public class GeoLocation implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized objects readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3918204617715237380L;

    private String locationName;
    private double latitude;
    private double longitude;
    private String countryCode;
    private String realCountryCode;
    /**
     * Read at construction; a later TimeZone.setDefault does not change objects already made.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    public GeoLocation(String locationName, double latitude, double longitude) {
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRealCountryCode() {
        return realCountryCode;
    }

    public void setRealCountryCode(String realCountryCode) {
        this.realCountryCode = realCountryCode;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isLatAndLongPresent() {
        // Only NaN counts as missing; 0.0 is a valid coordinate.
        return !Double.isNaN(latitude) && !Double.isNaN(longitude);
    }

    /**
     * The zone's current offset from GMT, for example 5.5 for GMT+5:30.
     */
    public double getTimeZoneInHours() {
        // getOffset includes daylight saving at the current instant, so the result can change
        // across a transition; for example, -12600000 ms gives -3.5.
        return timeZone.getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
