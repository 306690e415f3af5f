/*
 * Shows a compass that points toward the qibla from the device's current location. onCreate runs
 * its setup in a fixed order: views, action bar, current location, qibla bearing, then the sensor
 * listener. The bearing is therefore computed from the latitude and longitude read just before it.
 * The listener passes each orientation reading, together with the stored bearing, to the compass
 * view. onResume registers the listener and onPause unregisters it, and a static flag records
 * whether it is registered.
 */
package com.app.adhanalarm.activities;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.Toast;

import com.app.adhanalarm.R;
import com.app.adhanalarm.actionbar.ActionBar;
import com.app.adhanalarm.qibla.jitl.Jitl;
import com.app.adhanalarm.qibla.jitl.astro.Direction;
import com.app.adhanalarm.qibla.jitl.astro.Dms;
import com.app.adhanalarm.qibla.jitl.astro.Location;
import com.app.adhanalarm.qibla.view.QiblaCompassView;
import com.app.adhanalarm.util.Util;
import com.app.adhanalarm.util.UtilActionBar;

public class QiblaActivity extends Activity {

    // Position variables
    private QiblaCompassView qiblaCompassView;
    /**
     * Fixed inputs to the qibla computation. Nothing in this class changes them, so every bearing
     * uses sea level 0, pressure 1010 and temperature 10.
     */
    private float altitude = 0;
    private float pressure = 1010;
    private float temperature = 10;
    private float latitude;
    private float longitude;

    /**
     * Bearing of the qibla in decimal degrees from north. It stays 0 until configureQiblaDirection
     * sets it in onCreate, and the sensor listener reads it on each event.
     */
    private float qiblaDirection = 0;

    // Sensor Manager
    private static SensorManager sensorManager;
    /**
     * These are static, so every instance of the activity shares them, and each onCreate replaces
     * them through configureSensorOrientation.
     */
    private static Sensor sensor;

    private static SensorEventListener sensorEventListener;

    /**
     * True only while registerListener has reported success. It prevents a second registration and
     * skips unregistering a listener that was never registered.
     */
    private static boolean isTrackingOrientation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla);

        setupViews();
        configureActionBar();
        configureCurrentLocation();
        configureQiblaDirection();
        configureSensorOrientation();
    }

    private void configureSensorOrientation() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        sensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                // For the orientation sensor, values[0] is the azimuth in degrees from north. The
                // view gets it alongside the fixed qibla bearing.
                float northDirection = event.values[0];
                qiblaCompassView.setDirections(northDirection, qiblaDirection);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    private void setupViews() {
        qiblaCompassView = (QiblaCompassView) findViewById(R.id.qibla_compass);
    }

    private void configureQiblaDirection() {
        // If configureCurrentLocation found no location, latitude and longitude keep their default
        // of 0, so the bearing is computed for 0,0.
        Location location = new Location(latitude, longitude, Util.getGMTOffset(), 0);
        location.setSeaLevel(altitude);
        location.setPressure(pressure);
        location.setTemperature(temperature);

        Dms qibla = Jitl.getNorthQibla(location);
        // Converts the degrees-minutes-seconds result into decimal degrees measured from north;
        // for example, 58 degrees 30 minutes becomes 58.5.
        qiblaDirection = (float) qibla.getDecimalValue(Direction.NORTH);
    }

    private void configureActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, UtilActionBar.createHomeIntent(this),
                R.drawable.action_bar_home));
        actionBar.addAction(new ActionBar.IntentAction(this, UtilActionBar.createListCitiesIntent(this),
                R.drawable.ic_menu_world_meteo));
    }

    @Override
    public void onResume() {
        startTrackingOrientation();
        super.onResume();
    }

    @Override
    public void onPause() {
        stopTrackingOrientation();
        super.onPause();
    }

    private void startTrackingOrientation() {
        if (!isTrackingOrientation) {
            // Stores registerListener's return value, so a failed registration leaves the flag
            // false and the next onResume tries again.
            isTrackingOrientation = ((SensorManager) getSystemService(SENSOR_SERVICE)).registerListener(sensorEventListener,
                    sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void stopTrackingOrientation() {
        if (isTrackingOrientation) {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorEventListener);
        }
        // Cleared in every case, so the next onResume always attempts a fresh registration.
        isTrackingOrientation = false;
    }

    private void configureCurrentLocation() {
        android.location.Location currentLocation = Util.getCurrentLocation(this);
        if (currentLocation != null) {
            latitude = (float) currentLocation.getLatitude();
            longitude = (float) currentLocation.getLongitude();
        } else {
            // Shows only a short notice. latitude and longitude keep their previous values, and
            // onCreate still goes on to compute the bearing.
            Toast.makeText(getApplicationContext(), R.string.error_location, Toast.LENGTH_SHORT).show();
        }
    }

}
