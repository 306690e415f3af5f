/*
 * Holds a latitude and longitude in degrees plus the zone difference and dst given to the
 * constructor. Sea level, pressure and temperature are set afterwards through their setters.
 */
package com.app.adhanalarm.qibla.jitl.astro;

/**
 * A place on earth in degrees, with its zone and the air conditions there.
 */
public class Location {

    private double degreeLat;
    private double degreeLong;
    private double gmtDiff;
    private int dst;
    private double seaLevel;
    private double pressure;
    private double temperature;

    /**
     * Sea level, pressure and temperature stay 0 until their setters are called.
     */
    public Location(double latitude, double longitude, double gmtDiff, int dst) {
        this.degreeLat = latitude;
        this.degreeLong = longitude;
        this.gmtDiff = gmtDiff;
        this.dst = dst;
    }

    public double getDegreeLat() {
        return degreeLat;
    }

    public double getDegreeLong() {
        return degreeLong;
    }

    public void setSeaLevel(double seaLevel) {
        this.seaLevel = seaLevel;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
}
