/*
 * Sends the adhan alarm broadcast, runs the service it starts, and checks that a MediaPlayer is
 * created and started only once the prayer minute has come. The location is set so that Dhuhr is
 * due one minute ahead, the raw adhan resource is registered with ShadowMediaPlayer so it can be
 * prepared, and a create listener records every player built.
 */
package com.app.adhanalarm.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The adhan, played when a prayer time comes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdhanUpdateServiceTest {

    @Test
    public void whenThePrayerTimeComesTheAdhanPlays() throws Exception {
        Device.locate(Device.LATITUDE, Device.dhuhrIn(1));
        Device.services();
        // ShadowMediaPlayer cannot prepare a data source it has no media info for. This registers
        // the adhan resource with a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.app.adhanalarm/" + R.raw.adhan),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        alarm();
        // A broadcast before the prayer minute must create no player.
        assertEquals(0, players.size());

        // Sleeping 61 seconds minus the current second moves just past the next minute boundary;
        // at second 20 it sleeps 41 seconds and lands on second 1 of the next minute.
        Thread.sleep((61 - Calendar.getInstance().get(Calendar.SECOND)) * 1000L);
        alarm();
        // The extra alarms in the same minute must still leave a single player, so the adhan plays
        // once per prayer.
        alarm();
        alarm();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    private static void alarm() throws ClassNotFoundException, InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(NotifPrayersReceiver.ADHAN_NOTIF_UPDATE));
        // Each broadcast must start exactly one service, which runStartedServices runs and counts.
        assertEquals(1, Device.runStartedServices());
    }
}
