/*
 * Each test opens HomeActivity through start, which waits for the progress bar to hide. choose
 * then taps action-bar buttons by child index and picks items in the dialog each one opens. The
 * tests check the views, the latest toast and the activities started. setUpDevice runs once for
 * the class: it picks a longitude where Dhuhr comes in 30 minutes and sets the zone before any
 * activity exists, then starts the services.
 */
package com.app.adhanalarm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.R;
import com.app.adhanalarm.grabbers.CityGrabber;
import com.app.adhanalarm.grabbers.LocationGrabber;
import com.app.adhanalarm.model.City;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The home screen: the city's prayer times, the refresh menu and sharing the day's card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * Fajr to Isha; index 2 is Dhuhr.
     */
    private static final int[] TIMES = { R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha };

    /**
     * Child indexes in the actions row; child 1, used directly below, opens the city list.
     */
    private static final int REFRESH = 0;
    private static final int MISC = 2;

    /** Dhuhr comes in half an hour there; the zone holds from the app's first use. */
    private static double longitude;

    @BeforeClass
    public static void setUpDevice() throws InterruptedException {
        // Must run before the services and the first activity, because it sets the default zone
        // the app reads.
        longitude = Device.dhuhrIn(30);
        Device.services();
    }

    @Test
    public void showsTheDeviceCityWithTheNextPrayerInTheNextColour() throws Exception {
        // Here the next prayer is Dhuhr in 30 minutes, so only index 2 should have the next-prayer
        // colour.
        Device.locate(Device.LATITUDE, longitude);
        HomeActivity home = start(new Intent());

        String city = text(home, R.id.city);
        // The city must come from world_cities and must not be the default, Paris, so it was found
        // from the location.
        assertTrue(city, Arrays.asList(home.getResources().getStringArray(R.array.world_cities)).contains(city));
        assertNotEquals("Paris", city);
        // A Hijri date: day, a month name made of letters, apostrophes, spaces or hyphens, then a
        // year 14xx followed by AH.
        assertTrue(text(home, R.id.date), text(home, R.id.date).matches("\\d+ [A-Za-z' -]+, 14\\d\\d AH"));
        for (int i = 0; i < TIMES.length; i++) {
            TextView time = home.findViewById(TIMES[i]);
            assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
            // #3A3A3A is the next-prayer colour this test expects and #FFFFFF the colour of the
            // other times.
            assertEquals(Color.parseColor(i == 2 ? "#3A3A3A" : "#FFFFFF"), time.getCurrentTextColor());
        }
    }

    @Test
    public void withoutAFixShowsTheDefaultCityAndTheListButtonOpensTheCities() throws Exception {
        // With no location given, the home screen shows the default city.
        HomeActivity home = start(new Intent());
        assertEquals("Paris", text(home, R.id.city));

        ((ViewGroup) home.findViewById(R.id.actionbar_actions)).getChildAt(1).performClick();
        assertEquals(ListCitiesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshLocationShowsTheCityOfANewFixOrSaysItFailed() throws Exception {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With every provider off, refreshing the location has nothing to use and shows
        // location_failed.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        HomeActivity home = start(new Intent());
        choose(home, REFRESH, 0);
        assertEquals(home.getString(R.string.location_failed), ShadowToast.getTextOfLatestToast());

        // With GPS back on, a new position in London is simulated; the city label must become
        // London before idleUntil gives up.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        choose(home, REFRESH, 0);
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5074);
        london.setLongitude(-0.1278);
        shadowOf(manager).simulateLocation(london);
        Device.idleUntil(() -> "London".equals(text(home, R.id.city)));
    }

    @Test
    public void refreshCityAnimatesAFreshCityAndCurrentCityReturnsToTheLastKnownOne() throws Exception {
        // Builds Tokyo's City through the grabbers and passes it as the "city" extra.
        City tokyo = CityGrabber.getCityData("Tokyo", LocationGrabber.getLocationFromCity(RuntimeEnvironment.getApplication(), "Tokyo"));
        HomeActivity home = start(new Intent().putExtra("city", tokyo));
        assertEquals("Tokyo", text(home, R.id.city));

        View progress = home.findViewById(R.id.progressBar);
        // Refresh city shows the progress bar at once, hides it later and leaves the city as
        // Tokyo.
        choose(home, REFRESH, 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Device.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("Tokyo", text(home, R.id.city));

        // The current-city item goes back to the last known city, Paris, since no location was
        // given.
        choose(home, REFRESH, 2);
        Device.idleUntil(() -> "Paris".equals(text(home, R.id.city)));
    }

    @Test
    public void shareOffersTheDayCardOrSaysItCannot() throws Exception {
        HomeActivity home = start(new Intent());
        // A plain file named salattimes stops the share directory from being made, so sharing
        // shows share_error.
        File blocker = new File(Environment.getExternalStorageDirectory(), "salattimes");
        assertTrue(blocker.createNewFile());
        choose(home, MISC, 1);
        assertEquals(home.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());

        assertTrue(blocker.delete());
        choose(home, MISC, 1);

        File card = new File(Environment.getExternalStorageDirectory(), "salattimes/share/city.png");
        byte[] png = Files.readAllBytes(card.toPath());
        // Bytes 1 to 3 of every PNG file are the ASCII letters PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose subject and text name the city and whose stream
        // is the card's file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Paris"));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Paris"));
        assertEquals(Uri.fromFile(card), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static HomeActivity start(Intent intent) throws InterruptedException {
        // setup runs the activity through create, start and resume and makes it visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        View progress = home.findViewById(R.id.progressBar);
        Device.idleUntil(() -> progress.getVisibility() == View.GONE);
        return home;
    }

    /** Taps an action-bar button, then an item of the dialog it opens. */
    private static void choose(HomeActivity home, int action, int item) {
        ((ViewGroup) home.findViewById(R.id.actionbar_actions)).getChildAt(action).performClick();
        // The latest dialog is the one the button just opened; its list has the id R.id.list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // Clicks a freshly made view of the item, passing item as both the position and the id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
