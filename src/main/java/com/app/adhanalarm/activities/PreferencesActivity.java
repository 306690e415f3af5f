/*
 * Preference screen inflated from R.xml.preferences, where one shared listener handles three color
 * pickers and two checkboxes. Toggling the notification or adhan checkbox schedules or cancels a
 * repeating broadcast alarm and stops the matching service on cancel; other changes only refresh
 * the summary. The options menu resets all three colors to their defaults.
 */
package com.app.adhanalarm.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.app.adhanalarm.R;
import com.app.adhanalarm.colorpicker.ColorPickerPreference;
import com.app.adhanalarm.services.NotifPrayersReceiver;
import com.app.adhanalarm.util.Util;

import java.util.Calendar;

public class PreferencesActivity extends PreferenceActivity{
    
    private ColorPickerPreference mainTextPref;
    private ColorPickerPreference secondTextPref;
    private ColorPickerPreference nextTextPref;
    
    /**
     * The notification and adhan keys pick a delay, a broadcast action and a service class,
     * defaulting to the notification set and switching all three for adhan.
     */
    private Preference.OnPreferenceChangeListener prefChangeListener = new Preference.OnPreferenceChangeListener() {
        
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            if (Util.NOTIF_KEY.equals(key)
                || Util.ADHAN_KEY.equals(key)){

                int delay = Util.NOTIF_DELAY;
                String action = NotifPrayersReceiver.NOTIF_UPDATE;
                Class<? extends Service> serviceClazz = NotifPrayersReceiver.UpdateService.class;
                if (Util.ADHAN_KEY.equals(key)){
                    delay = Util.ADHAN_NOTIF_DELAY;
                    action = NotifPrayersReceiver.ADHAN_NOTIF_UPDATE;
                    serviceClazz = NotifPrayersReceiver.AdhanUpdateService.class;
                }
                
                Context context = getApplicationContext();
                Intent intent = new Intent(action);
                // Request code 0 and no flags: a PendingIntent for an equal intent matches one
                // already made, so the cancel below hits the alarm set earlier, including one set
                // from PrefsActivity with the same action.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The new checkbox value arrives as a Boolean; true sets the first broadcast one
                // second from now, repeating every delay milliseconds on the RTC clock, which does
                // not wake the device.
                if (Boolean.TRUE.equals(newValue)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.SECOND, 1);
                    alarmManager.setRepeating(AlarmManager.RTC,
                            calendar.getTimeInMillis(),
                            delay, 
                            pIntent);
                } else {
                    // Unchecking cancels the alarm and also stops the service class chosen for
                    // this key.
                    alarmManager.cancel(pIntent);
                    context.stopService(new Intent(context, serviceClazz));
                }
            } else {
                // Clearing and restoring the same summary makes two real changes, so the row is
                // refreshed even though the text ends the same.
                CharSequence summary = preference.getSummary();
                preference.setSummary("");
                preference.setSummary(summary);
            }
            // Returning true lets every change be stored.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.list_preferences);
        installPrefsListener();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reset_colors_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.resetColors:
                // Each picker is given its default color through its own change handler.
                mainTextPref.onColorChanged(ColorPickerPreference.convertToColorInt(Util.DEFAULT_TEXT_COLOR));
                secondTextPref.onColorChanged(ColorPickerPreference.convertToColorInt(Util.DEFAULT_SECOND_TEXT_COLOR));
                nextTextPref.onColorChanged(ColorPickerPreference.convertToColorInt(Util.DEFAULT_NEXT_TEXT_COLOR));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * Each key must name a preference of the cast type in the XML, or the cast throws
     * ClassCastException or the setter hits null.
     */
    private void installPrefsListener(){
        mainTextPref = (ColorPickerPreference) findPreference(Util.TEXT_COLOR_KEY);
        mainTextPref.setOnPreferenceChangeListener(prefChangeListener);
        
        secondTextPref = (ColorPickerPreference) findPreference(Util.SECOND_TEXT_COLOR_KEY);
        secondTextPref.setOnPreferenceChangeListener(prefChangeListener);
        
        nextTextPref = (ColorPickerPreference) findPreference(Util.NEXT_TEXT_COLOR_KEY);
        nextTextPref.setOnPreferenceChangeListener(prefChangeListener);
        
        CheckBoxPreference cbPref = (CheckBoxPreference)findPreference(Util.NOTIF_KEY);
        cbPref.setOnPreferenceChangeListener(prefChangeListener);
        
        CheckBoxPreference cbAdhan = (CheckBoxPreference)findPreference(Util.ADHAN_KEY);
        cbAdhan.setOnPreferenceChangeListener(prefChangeListener);
    }
}
