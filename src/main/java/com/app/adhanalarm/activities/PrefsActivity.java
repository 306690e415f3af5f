/*
 * Settings screen built from plain views: two checkboxes for notifications and the adhan, and a
 * text field for the default city, all stored in the default SharedPreferences. onResume copies
 * stored values into the views; a checkbox click goes to manageCb, which saves the value and then
 * schedules or cancels the repeating broadcast alarm, and the text watcher saves the city on every
 * edit.
 */
package com.app.adhanalarm.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.adhanalarm.R;
import com.app.adhanalarm.actionbar.ActionBar;
import com.app.adhanalarm.arabicfont.ArabicUtilities;
import com.app.adhanalarm.services.NotifPrayersReceiver;
import com.app.adhanalarm.util.Util;
import com.app.adhanalarm.util.UtilActionBar;

import java.util.Calendar;

public class PrefsActivity extends Activity{
    
    private CheckBox notifsCb;
    private CheckBox adhanCb;
    private EditText defaultCityVal;
    
    /**
     * A CheckBox toggles before its click listener runs, so isChecked already gives the new state.
     */
    private View.OnClickListener cbListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notificationsCb:
                    manageCb(notifsCb.isChecked(), Util.NOTIF_KEY);
                    break;
                case R.id.adhanCb:
                    manageCb(adhanCb.isChecked(), Util.ADHAN_KEY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs);
        configureActionBar();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloading on each resume shows values changed elsewhere. setChecked does not fire the
        // click listener, so no alarm is rescheduled here, while setText fires the text watcher,
        // which writes the same city back.
        initValues();
    }
    
    private void initValues(){
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When no city is stored, the default_city_value string resource is shown.
        String str = prefs.getString(Util.DEFAULT_CITY_KEY, context.getString(R.string.default_city_value));
        defaultCityVal.setText(str);
        
        // Both switches read as off when never stored.
        boolean notifsEnabled = prefs.getBoolean(Util.NOTIF_KEY, false);
        notifsCb.setChecked(notifsEnabled);
        
        boolean adhanEnabled = prefs.getBoolean(Util.ADHAN_KEY, false);
        adhanCb.setChecked(adhanEnabled);
    }
    
    private void configureActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The layout must contain the actionbar view, since it is used without a null check.
        actionBar.setHomeAction(new ActionBar.IntentAction(this, UtilActionBar.createHomeIntent(this), R.drawable.action_bar_home));
    }
    
    /**
     * Every label is reshaped and drawn in the Arabic typeface.
     */
    private void setupViews(){
        Context context = getApplicationContext();
        
        TextView notifsPrefs = (TextView) findViewById(R.id.notifsPrefs);
        notifsPrefs.setTypeface(Util.getArabicTypeface(context));
        notifsPrefs.setText(ArabicUtilities.reshape(context.getString(R.string.notif_preferences)));
        
        TextView notifications = (TextView) findViewById(R.id.notifications);
        notifications.setTypeface(Util.getArabicTypeface(context));
        notifications.setText(ArabicUtilities.reshape(context.getString(R.string.title_notifications)));
        
        TextView adhan = (TextView) findViewById(R.id.adhan);
        adhan.setTypeface(Util.getArabicTypeface(context));
        adhan.setText(ArabicUtilities.reshape(context.getString(R.string.title_adhan)));
        
        TextView cityPrefs = (TextView) findViewById(R.id.cityPrefs);
        cityPrefs.setTypeface(Util.getArabicTypeface(context));
        cityPrefs.setText(ArabicUtilities.reshape(context.getString(R.string.city_preferences)));
        
        TextView defaultCity = (TextView) findViewById(R.id.defaultCity);
        defaultCity.setTypeface(Util.getArabicTypeface(context));
        defaultCity.setText(ArabicUtilities.reshape(context.getString(R.string.title_default_city)));
        
        notifsCb = (CheckBox) findViewById(R.id.notificationsCb);
        adhanCb = (CheckBox) findViewById(R.id.adhanCb);
        
        notifsCb.setOnClickListener(cbListener);
        adhanCb.setOnClickListener(cbListener);
        
        defaultCityVal = (EditText) findViewById(R.id.defaultCityVal);
        // Only afterTextChanged acts; the other two callbacks are empty.
        defaultCityVal.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(Util.DEFAULT_CITY_KEY, s.toString());
                // Each edit is saved at once, an empty field included; commit writes
                // synchronously.
                editor.commit();
            }
        });
    }
    
    /**
     * The flag is stored before the alarm is touched. The delay, action and service chosen here
     * match those in PreferencesActivity, so either screen builds an equal PendingIntent and can
     * cancel an alarm set by the other.
     */
    private void manageCb(boolean isChecked, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putBoolean(key, isChecked).commit();
        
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
        // Request code 0 with an equal action intent yields the same PendingIntent each time,
        // which is what lets the cancel below match.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Checked sets the first broadcast one second from now and repeats every delay
        // milliseconds; unchecked cancels it and stops the service.
        if (isChecked) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, 1);
            alarmManager.setRepeating(AlarmManager.RTC,
                    calendar.getTimeInMillis(),
                    delay, 
                    pIntent);
        } else {
            alarmManager.cancel(pIntent);
            context.stopService(new Intent(context, serviceClazz));
        }
    }
}
