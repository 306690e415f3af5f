/*
 * With Dhuhr placed five minutes ahead, sends NOTIF_UPDATE three times, running the started
 * service after each, then inspects what NotificationManager holds. Exactly one notification must
 * remain. Its title must be notif_name, its text notif_msg with the #nextPrayer# and #delay#
 * placeholders filled in, and its content intent must open HomeActivity.
 */
package com.app.adhanalarm.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.R;
import com.app.adhanalarm.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The prayer notification, five minutes before the prayer.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifPrayersReceiverTest {

    @Test
    public void fiveMinutesBeforeAPrayerItIsNotified() throws Exception {
        Device.locate(Device.LATITUDE, Device.dhuhrIn(5));
        Device.services();
        Application app = RuntimeEnvironment.getApplication();

        // Repeated alarms within the same minute must not add notifications, so the count is still
        // one after three runs.
        for (int run = 0; run < 3; run++) {
            app.sendBroadcast(new Intent(NotifPrayersReceiver.NOTIF_UPDATE));
            assertEquals(1, Device.runStartedServices());
        }

        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(app.getString(R.string.notif_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The expected text is built from the same resource the receiver uses, with "Dhuhr" and
        // "5" put in place of the placeholders.
        String message = app.getString(R.string.notif_msg).replace("#nextPrayer#", "Dhuhr").replace("#delay#", "5");
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads back the intent wrapped inside the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }
}
