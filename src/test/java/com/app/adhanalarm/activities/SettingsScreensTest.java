/*
 * Exercises three settings screens and follows each choice into stored preferences and then into
 * its visible effect. SettingsActivity spinners are set by position and must write the matching
 * label into the default SharedPreferences, which a HomeActivity built afterwards uses to format
 * prayer times. PrefsActivity checkboxes must schedule or cancel repeating alarms through
 * AlarmManager, and its default-city field saves as it is typed. In PreferencesActivity, a colour
 * picked in the dialog must be stored as an ARGB hex string, show up as a HomeActivity text
 * colour, and be reset by a menu item.
 */
package com.app.adhanalarm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.R;
import com.app.adhanalarm.services.NotifPrayersReceiver;
import com.app.adhanalarm.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens: prayer settings, notification and default-city preferences, text colours.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * This is the same default SharedPreferences file the screens write to, so the assertions read
     * the stored values directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void prayerSettingsAreSavedAsChosenAndUsedForTheTimesShown() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner time = settings.findViewById(R.id.timeFormat);
        // Before any choice is made, the time format spinner shows the 24-hour entry.
        assertEquals("24-Hour format", time.getSelectedItem());

        // Choices are spinner positions: position 5 of the calculation method spinner is stored as
        // "Egypt", and position 1 of the other three as "Hanafi", "Midnight" and "12-Hour format".
        select(settings, R.id.calculationMethod, 5);
        select(settings, R.id.juristicMethod, 1);
        select(settings, R.id.highAdjustment, 1);
        select(settings, R.id.timeFormat, 1);
        assertEquals("Egypt", prefs.getString(Util.CALCULATION_METHOD, null));
        assertEquals("Hanafi", prefs.getString(Util.JURISTIC_METHOD, null));
        assertEquals("Midnight", prefs.getString(Util.HIGH_ADJUSTMENT, null));
        assertEquals("12-Hour format", prefs.getString(Util.TIME_FORMAT, null));

        // Device.services() is called before HomeActivity is built, as in every test here that
        // builds it.
        Device.services();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView isha = home.findViewById(R.id.isha);
        // The home times are filled in after setup, so the test idles until Isha carries the
        // 12-hour " pm" suffix, then expects Fajr to end in " am".
        Device.idleUntil(() -> isha.getText().toString().endsWith(" pm"));
        assertTrue(((TextView) home.findViewById(R.id.fajr)).getText().toString().endsWith(" am"));
    }

    @Test
    public void defaultCityIsSavedAsTyped() {
        PrefsActivity prefsActivity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        EditText defaultCity = prefsActivity.findViewById(R.id.defaultCityVal);
        // With nothing stored yet, the field shows "Paris".
        assertEquals("Paris", defaultCity.getText().toString());
        defaultCity.setText("Rabat");
        // The value is stored as soon as the text changes, with no save button or loss of focus.
        assertEquals("Rabat", prefs.getString(Util.DEFAULT_CITY_KEY, null));
    }

    @Test
    public void notificationAndAdhanBoxesSetAndCancelTheirAlarms() {
        PrefsActivity prefsActivity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));

        CheckBox notifications = prefsActivity.findViewById(R.id.notificationsCb);
        // Checking the notifications box stores true under NOTIF_KEY and schedules a repeating
        // alarm whose PendingIntent carries NOTIF_UPDATE, repeating every Util.NOTIF_DELAY.
        notifications.performClick();
        assertTrue(prefs.getBoolean(Util.NOTIF_KEY, false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(NotifPrayersReceiver.NOTIF_UPDATE, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(Util.NOTIF_DELAY, alarm.getIntervalMs());

        CheckBox adhan = prefsActivity.findViewById(R.id.adhanCb);
        adhan.performClick();
        // The adhan box schedules its own alarm, whose intent carries ADHAN_NOTIF_UPDATE.
        assertEquals(NotifPrayersReceiver.ADHAN_NOTIF_UPDATE, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());

        // Unchecking both boxes must cancel both alarms, leaving none scheduled, and must store
        // false under ADHAN_KEY.
        notifications.performClick();
        adhan.performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertTrue(!prefs.getBoolean(Util.ADHAN_KEY, true));
    }

    @Test
    public void aPickedColourIsSavedAndShownAndResetRestoresTheDefaults() throws Exception {
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView rows = preferences.getListView();
        // The text-colour row is found by comparing each adapter item with the TEXT_COLOR_KEY
        // preference by identity, so the click works whatever order the screen lists its rows in.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == preferences.findPreference(Util.TEXT_COLOR_KEY)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // Idling lets the colour dialog open before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.color_picker_view);
        // A touch a third of the way across the picker, at mid height, selects pure green,
        // "#FF00FF00". The click on the new-colour panel then confirms it.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, picker.getHeight() / 2f, 0));
        dialog.findViewById(R.id.new_color_panel).performClick();
        assertEquals("#FF00FF00", Util.getColorsFromPreferences(preferences).get(Util.TEXT_COLOR_KEY));

        Device.services();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen reads the stored colour, so the Fajr label's text colour must equal
        // Color.GREEN.
        assertEquals(Color.GREEN, ((TextView) home.findViewById(R.id.fajrLbl)).getCurrentTextColor());

        // The reset menu item restores all three text colours at once, to white, "#FFC0C0C0" and
        // "#FF3A3A3A".
        shadowOf(preferences).clickMenuItem(R.id.resetColors);
        assertEquals("#FFFFFFFF", Util.getColorsFromPreferences(preferences).get(Util.TEXT_COLOR_KEY));
        assertEquals("#FFC0C0C0", Util.getColorsFromPreferences(preferences).get(Util.SECOND_TEXT_COLOR_KEY));
        assertEquals("#FF3A3A3A", Util.getColorsFromPreferences(preferences).get(Util.NEXT_TEXT_COLOR_KEY));
    }

    private static void select(SettingsActivity settings, int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        // Idling after setSelection lets the spinner's selection listener run, and that listener
        // is what writes the preference.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
