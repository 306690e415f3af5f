/*
 * Static helpers for Robolectric tests. locate gives the shadow LocationManager a GPS position.
 * runStartedServices runs the started services under a proxy guard and waits for the serial
 * AsyncTask queue. idleUntil polls the main looper. dhuhrIn chooses a longitude and sets the JVM's
 * default zone, which is why it runs before anything that reads that zone, such as a new
 * GeoLocation.
 */
package com.app.adhanalarm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.app.adhanalarm.util.PrayTime;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: the stand-in services, the device's location and zone, and the
 * main looper while the app's background tasks run.
 */
public final class Device {

    /**
     * The latitude of the places that dhuhrIn finds: over 1,000 km from every city the stand-in
     * services list, so the time-zone service gives them the whole hours of their longitude.
     */
    public static final double LATITUDE = -23;

    public static void services() {
        stubs.StubServices.start();
    }

    /** Gives the device a last-known fix at these coordinates. */
    public static void locate(double latitude, double longitude) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Marks the position as taken now.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Runs the services the app has started, as Android would, refusing network use on the main
     * thread, waits for their background work and returns how many.
     */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() throws ClassNotFoundException, InterruptedException {
        // Kept so the guard can delegate to it and put it back at the end.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // URL connections ask the default ProxySelector for a proxy, so a connection
                // opened on the main looper's thread fails here, as on a device.
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                direct.connectFailed(uri, address, e);
            }
        });
        // Runs pending main-looper work first, so start requests the app has queued are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        // Polls again after each run, so services started by earlier services are run and counted
        // too.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; count++) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Calls onCreate, then onStartCommand with flags 0 and start id 1.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            if (service instanceof IntentService) {
                // An IntentService works on its own thread and stops itself when done; the main
                // looper is idled until then.
                idleUntil(() -> shadowOf(service).isStoppedBySelf());
            }
        }
        CountDownLatch tasksDone = new CountDownLatch(1);
        // The serial executor runs tasks in order, so the latch opens only after the background
        // parts of AsyncTasks queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await();
        ProxySelector.setDefault(direct);
        return count;
    }

    /** Runs the main looper until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 tries with 20 ms sleeps, about 20 seconds plus the looper work, before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the app did not finish in time");
    }

    /**
     * Finds a longitude at LATITUDE whose Dhuhr (default settings) comes the given number of
     * minutes from now, puts the device in the whole-hour zone the time-zone service gives that
     * longitude, and returns it. Call it before the app first runs in this JVM.
     */
    public static double dhuhrIn(int minutes) throws InterruptedException {
        // Late in a minute, waits until the next one, so the minute cannot change between the
        // search and the caller using it: 12:00:55 waits until 12:01:06.
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(11000);
        }
        // Dhuhr moves 4 minutes per degree, so each 0.05-degree step moves it 12 seconds and
        // cannot skip a displayed minute within one zone.
        for (double longitude = -179.95; longitude < 180; longitude += 0.05) {
            // Rounded zone hours: 37.5 gives 2.5, which rounds to 3, and %+d always writes the
            // sign, as in "GMT+3" or "GMT-5".
            int hours = (int) Math.round(longitude / 15);
            TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+d", hours));
            Calendar target = Calendar.getInstance(zone);
            target.add(Calendar.MINUTE, minutes);
            // Default settings and 24-hour output; index 2 is Dhuhr, in the same "HH:mm" form as
            // the expected text below.
            String dhuhr = new PrayTime().getPrayerTimes(target, LATITUDE, longitude, hours).get(2);
            if (dhuhr.equals(String.format("%02d:%02d", target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE)))) {
                // The app reads this zone later through TimeZone.getDefault.
                TimeZone.setDefault(zone);
                return longitude;
            }
        }
        throw new AssertionError("no longitude has Dhuhr then");
    }
}
