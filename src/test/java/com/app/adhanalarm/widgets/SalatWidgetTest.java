/*
 * Drives the widget provider through its lifecycle under Robolectric. Enabling it schedules an
 * alarm carrying the update action, and broadcasting that intent and then running the started
 * services fills the widget's views. A click on the widget opens HomeActivity, and disabling it
 * leaves no alarm. ProviderUpdates is registered through @Config so that updates sent to the
 * provider reach the widget the test creates.
 */
package com.app.adhanalarm.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.R;
import com.app.adhanalarm.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget: its alarm, and each update filling it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SalatWidgetTest.ProviderUpdates.class)
public class SalatWidgetTest {

    /** The widget host's part that Robolectric leaves out: a provider's update reaches its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The shadow keeps views per widget ID, so an update addressed to the provider is
            // passed on to every ID registered for it; without this, getViewFor would not see the
            // update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Order of the six time views; index 2 is R.id.dhuhr.
     */
    private static final int[] TIMES = { R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha };

    @Test
    public void enabledItSetsItsAlarmEachUpdateFillsItDisabledItCancels() throws Exception {
        Device.locate(Device.LATITUDE, Device.dhuhrIn(30));
        Device.services();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SalatWidget.class, R.layout.salat_widget);

        new SalatWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // The intent saved in the next alarm's PendingIntent, which the test then broadcasts
        // itself as if the alarm had fired.
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SalatWidget.SALAT_WIDGET_UPDATE, alarm.getAction());

        app.sendBroadcast(alarm);
        Device.runStartedServices();
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        String date = ((TextView) view.findViewById(R.id.date)).getText().toString();
        // Expects a day, a month name and a year from 1400 to 1499 followed by "AH"; passing date
        // as the message shows the actual text on failure.
        assertTrue(date, date.matches("\\d+ [A-Za-z' -]+, 14\\d\\d AH"));
        for (int i = 0; i < TIMES.length; i++) {
            TextView time = view.findViewById(TIMES[i]);
            assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
            // Only the dhuhr view is expected in #3A3A3A; the other five are expected in white.
            assertEquals(Color.parseColor(i == 2 ? "#3A3A3A" : "#FFFFFF"), time.getCurrentTextColor());
        }
        view.findViewById(R.id.salatTimesWidget).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new SalatWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling must cancel the alarm, leaving none scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
