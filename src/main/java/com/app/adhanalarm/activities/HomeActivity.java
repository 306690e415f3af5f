/*
 * Shows one city's prayer times and Hijri date on the home screen. The city comes from an intent
 * extra, a reload of an out-of-date city, the device's last known fix, or the stored last city.
 * Loaders return their result through publish, which feeds displayCity. Two action-bar buttons
 * open list dialogs: one refreshes by position, by city or by the stored city, and the other opens
 * qibla, share, settings and preferences. A position refresh races a location listener against a
 * 15-second timer, and whichever fires first stops the other.
 */
package com.app.adhanalarm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.adhanalarm.R;
import com.app.adhanalarm.actionbar.ActionBar;
import com.app.adhanalarm.arabicfont.ArabicUtilities;
import com.app.adhanalarm.loaders.CitiesLoader;
import com.app.adhanalarm.loaders.CityHomeLoader;
import com.app.adhanalarm.loaders.CityLoader;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;
import com.app.adhanalarm.util.UtilActionBar;
import com.app.adhanalarm.util.WaitAsyncTask;

import fi.joensuu.joyds1.calendar.Calendar;
import fi.joensuu.joyds1.calendar.IslamicCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity implements PublishActivity<City> {
    /**
     * Milliseconds a position refresh waits for a fix; 15000 ms is 15 seconds, after which
     * TimerTaskForLocation stops listening and the failure toast is shown.
     */
    private static final long LOCATION_UPDATE_LIMIT = 15000;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; the two
     * values only need to differ from each other.
     */
    public static final int DIALOG_REFRESH_ID = 80808;
    public static final int DIALOG_MISC_ID = 565656;

    /**
     * Index 0 is the date layout and index 1 the prayers layout; displayCity makes both visible,
     * and manageSmallScreens changes the margins of index 1.
     */
    private View layouts[] = new View[2];

    private TextView cityTxt;
    private TextView date;

    /**
     * Slots run fajr, sunrise, dhuhr, asr, maghrib, isha, matching prayersId and the order of the
     * list returned by Util.getPrayerTimes.
     */
    private TextView prayers[] = new TextView[6];
    private TextView prayersLbl[] = new TextView[6];

    private ProgressBar progressBar;

    private LocationManager locationManager;
    private Criteria providerCriteria;
    /**
     * One listener instance, so that removeUpdates unregisters the same object that
     * requestLocationUpdates registered.
     */
    private LocationListener prayTimesLocationListener = new PrayTimesLocationListener();

    private Timer timerForLocation;
    private TimerTask timerTaskForLocation;

    /**
     * Set from the intent extra in onResume, and otherwise only by displayCity once a city has
     * coordinates.
     */
    private City city;
    private HashMap<String, String> mapColors;

    /**
     * Parallel arrays: a list position picks both the label and the icon, and the same position
     * drives the switch in refreshListItemListener, so all three must keep the same order.
     */
    private int[] refreshValuesId = new int[]{R.string.location, R.string.city, R.string.returnCurrentCity};
    private int[] refreshImgId = new int[]{R.drawable.ic_menu_mylocation, R.drawable.ic_menu_refresh, R.drawable.ic_menu_revert};

    /**
     * Parallel to miscImgId and to the switch in miscListItemListener; positions 0 to 3 must stay
     * aligned across all three.
     */
    private int[] miscValuesId = new int[]{R.string.qibla, R.string.share, R.string.settings, R.string.preferences};
    private int[] miscImgId = new int[]{R.drawable.ic_menu_compass, R.drawable.ic_menu_share, R.drawable.ic_menu_settings, R.drawable.ic_menu_preferences};

    private Dialog refreshDialog;
    private Dialog miscDialog;

    /**
     * Filled by setupViews; applyColorsFromPrefs repaints the first list with the main text color
     * and the second with the second color.
     */
    private ArrayList<TextView> mainTextColors = new ArrayList<TextView>();
    private ArrayList<TextView> secondTextColors = new ArrayList<TextView>();

    private int[] prayersId = new int[]{R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha};
    private int[] prayersLblId = new int[]{R.id.fajrLbl, R.id.sunriseLbl, R.id.dhuhrLbl, R.id.asrLbl, R.id.maghribLbl, R.id.ishaLbl};
    private int[] prayersStringId = new int[]{R.string.fajr, R.string.sunrise, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.isha};


    /**
     * Index into prayersId of the highlighted next prayer, or -1 until displayCity finds one;
     * applyColorsFromPrefs uses it to restore the highlight after repainting.
     */
    private int idNextPrayer = -1;

    private AdapterView.OnItemClickListener refreshListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions follow refreshValuesId: 0 location, 1 city, 2 stored city.
            switch (position) {
                case 0: // Location
                    refreshPosition();
                    break;
                case 1: // City
                    refreshCity();
                    break;
                case 2: // Current city
                    refreshCurrentCity();
                    break;
            }

            // refreshDialog is assigned in onPrepareDialog before the dialog is shown; the check
            // covers the case where it is still null.
            if (refreshDialog != null) {
                refreshDialog.dismiss();
            }
        }
    };

    private AdapterView.OnItemClickListener miscListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions follow miscValuesId: 0 qibla, 1 share, 2 settings, 3 preferences.
            switch (position) {
                case 0: // Qibla
                    Intent toQiblaActivity =
                            UtilActionBar.createQiblaIntent(getApplicationContext());
                    startActivity(toQiblaActivity);
                    break;
                case 1: // Share
                    shareCity();
                    break;
                case 2: // Settings
                    Intent toSettingsActivity =
                            UtilActionBar.createSettingsIntent(getApplicationContext());
                    startActivity(toSettingsActivity);
                    break;
                case 3: // Preferences
                    Intent toPrefsActivity =
                            UtilActionBar.createPreferencesIntent(getApplicationContext());
                    startActivity(toPrefsActivity);
                    break;
            }

            if (miscDialog != null) {
                miscDialog.dismiss();
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: configureActionBar and setupViews find views in the layout set just
        // before, and the location manager must exist before onResume may call
        // loadLocationFromLastKnown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        configureActionBar();
        setupViews();
        installLocationManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume; mapColors must be loaded before displayCity reads it.
        manageSmallScreens();
        applyColorsFromPrefs();
        // The intent extra is read only while no city is held, so a city shown earlier survives a
        // pause and resume.
        if (city == null) {
            city = (City) getIntent().getSerializableExtra(Util.CITY_PARAM);
        }

        // If a city is held, reaching this branch means it is out of date or a refresh is forced,
        // so the inner test holds exactly when city is not null. Example: no extra and no city
        // goes to the last known location. A current city with no forced refresh skips the loaders
        // and is shown at once.
        if (city == null || city.isOutOfDate() || Util.FORCE_REFRESH_CACHE) {
            if (city != null && (Util.FORCE_REFRESH_CACHE || city.isOutOfDate())) {
                new CitiesLoader(this).execute(city.getName());
            } else {
                loadLocationFromLastKnown();
            }
        } else {
            hideProgressBar();
            displayCity(city);
        }
    }

    /**
     * Below 640 pixels of display height, shrinks the fonts and pushes the date and prayers blocks
     * down. For example, a 600-pixel display is adjusted, while a 640-pixel one keeps the layout
     * sizes.
     */
    private void manageSmallScreens() {
        Display display = getWindowManager().getDefaultDisplay();
        if (display.getHeight() < 640) {
            cityTxt.setTextSize(Util.dpiToPixels(this, 16));
            date.setTextSize(Util.dpiToPixels(this, 12));
            for (int i = 0; i < prayersId.length; i++) {
                prayers[i].setTextSize(Util.dpiToPixels(this, 12));
                prayersLbl[i].setTextSize(Util.dpiToPixels(this, 12));
            }
            // The casts need the parents of the date and prayers layouts to give margin layout
            // params.
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) date.getLayoutParams();
            params.setMargins(0, (int) Util.dpiToPixels(this, 30), 0, 0);
            params = (ViewGroup.MarginLayoutParams) layouts[1].getLayoutParams();
            params.setMargins((int) Util.dpiToPixels(this, 30), (int) Util.dpiToPixels(this, 150),
                    (int) Util.dpiToPixels(this, 30), 0);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeLocationManager();
    }

    /**
     * Returns null for an unknown id; the activity keeps the created dialog and reuses it on later
     * showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog optionsDialog = null;
        switch (id) {
            case DIALOG_REFRESH_ID:
                optionsDialog = createRefreshDialog();
                break;
            case DIALOG_MISC_ID:
                optionsDialog = createMiscDialog();
        }
        return optionsDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Runs on every showing, so the title, the Arabic typeface, a new adapter and the dialog
        // field are set each time, not once at creation.
        super.onPrepareDialog(id, dialog, args);
        if (id == DIALOG_REFRESH_ID) {
            TextView title = (TextView) dialog.findViewById(R.id.titleSelectElement);
            title.setTypeface(Util.getArabicTypeface(getApplicationContext()));
            title.setText(ArabicUtilities.reshape(getString(R.string.refresh)));
            ListView lv = (ListView) dialog.findViewById(R.id.list);
            lv.setAdapter(new RefreshMenuAdapter());
            refreshDialog = dialog;
        }
        if (id == DIALOG_MISC_ID) {
            TextView title = (TextView) dialog.findViewById(R.id.titleSelectElement);
            title.setTypeface(Util.getArabicTypeface(getApplicationContext()));
            title.setText(ArabicUtilities.reshape(getString(R.string.misc)));
            ListView lv = (ListView) dialog.findViewById(R.id.list);
            lv.setAdapter(new MiscMenuAdapter());
            miscDialog = dialog;
        }
    }

    /**
     * Adds the home icon, then a refresh dialog button, a button for the city list activity and an
     * overflow button for the misc dialog.
     */
    private void configureActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this,
                UtilActionBar.createHomeIntent(this), R.drawable.action_bar_home));
        actionBar.addAction(new RefreshAction(R.drawable.ic_menu_refresh));
        actionBar.addAction(new ActionBar.IntentAction(this,
                UtilActionBar.createListCitiesIntent(this),
                R.drawable.ic_menu_world_meteo));
        actionBar.addAction(new MiscAction(R.drawable.ic_menu_overflow));
    }

    /**
     * Must run before manageSmallScreens and applyColorsFromPrefs, which use the views found here.
     * Labels get the Arabic typeface and text reshaped by ArabicUtilities.
     */
    private void setupViews() {
        cityTxt = (TextView) findViewById(R.id.city);
        date = (TextView) findViewById(R.id.date);
        date.setTypeface(Util.getArabicTypeface(getApplicationContext()));
        for (int i = 0; i < prayersId.length; i++) {
            prayers[i] = (TextView) findViewById(prayersId[i]);
            mainTextColors.add(prayers[i]);
            prayersLbl[i] = (TextView) findViewById(prayersLblId[i]);
            prayersLbl[i].setTypeface(Util.getArabicTypeface(getApplicationContext()));
            prayersLbl[i].setText(ArabicUtilities.reshape(getString(prayersStringId[i])));
            mainTextColors.add(prayersLbl[i]);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        layouts[0] = findViewById(R.id.dateLayout);
        layouts[1] = findViewById(R.id.prayersLayout);

        secondTextColors.add(date);
        mainTextColors.add(cityTxt);
    }

    /**
     * Stored color strings must be in a form Color.parseColor accepts, such as "#RRGGBB", or it
     * throws IllegalArgumentException.
     */
    private void applyColorsFromPrefs() {
        mapColors = Util.getColorsFromPreferences(getApplicationContext());
        int normalColor = Color.parseColor(mapColors.get(Util.TEXT_COLOR_KEY));
        for (TextView view : mainTextColors) {
            if (view != null) {
                view.setTextColor(normalColor);
            }
        }
        int secondNormalColor = Color.parseColor(mapColors.get(Util.SECOND_TEXT_COLOR_KEY));
        for (TextView view : secondTextColors) {
            if (view != null) {
                view.setTextColor(secondNormalColor);
            }
        }
        // The loops above reset every prayer to the normal color, so the next prayer is
        // highlighted again here.
        if (idNextPrayer != -1) {
            TextView view = (TextView) findViewById(prayersId[idNextPrayer]);
            if (view != null) {
                view.setTextColor(Color.parseColor(mapColors.get(Util.NEXT_TEXT_COLOR_KEY)));
            }
        }
    }

    /**
     * A null city or one without coordinates is ignored, and the screen keeps whatever it showed
     * before.
     */
    public void displayCity(City displayedCity) {
        if (displayedCity != null && displayedCity.isLatAndLongPresent()) {
            city = displayedCity;

            for (View v : layouts) {
                v.setVisibility(View.VISIBLE);
            }

            String cityName = displayedCity.getName();
            cityTxt.setText(cityName);
            // Names longer than 10 characters get a size from Util.getTextSize with base 27;
            // shorter names keep the size already on the view.
            if (cityName != null && cityName.length() > 10) {
                cityTxt.setTextSize(Util.getTextSize(cityName, 27));
            }

            int normalColor = Color.parseColor(mapColors.get(Util.TEXT_COLOR_KEY));
            int nextPrayerColor = Color.parseColor(mapColors.get(Util.NEXT_TEXT_COLOR_KEY));

            ArrayList<String> prayerTimes = Util.getPrayerTimes(getApplicationContext(), city);
            // The flag passed to hijriDateToString is true only when the next-prayer index is 5 or
            // more. For example, an index of 5 for isha gives true, and 4 for maghrib gives false.
            int nextPrayer = Util.getIndexNextPrayer(city, prayerTimes);
            Calendar hijriCalendar = new IslamicCalendar();
            date.setText(ArabicUtilities.reshape(Util.hijriDateToString(hijriCalendar, getApplicationContext(), prayerTimes, nextPrayer > 4)));
            // idNextPrayer changes only when some index matches nextPrayer; if none matches, it
            // keeps its earlier value while every time is painted in the normal color.
            for (int i = 0; i < prayers.length; i++) {
                int colorForView = normalColor;
                prayers[i].setText(prayerTimes.get(i));
                if (i == nextPrayer) {
                    colorForView = nextPrayerColor;
                    idNextPrayer = i;
                }
                prayers[i].setTextColor(colorForView);
            }
        }
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Uses only the first city and expects at least one; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void publish(City... cities) {
        displayCity(cities[0]);
    }

    @Override
    public void error(Exception error) {
    }

    public void displayToastError(Exception error) {

    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Reads the provider's cached fix without waiting for a new one; with no matching provider the
     * location stays null.
     */
    private void loadLocationFromLastKnown() {
        Location location = null;
        String providerName =
                Util.getBestProviderForLocation(locationManager, providerCriteria, true);
        if (providerName != null) {
            location = locationManager.getLastKnownLocation(providerName);
        }
        // location can be null here
        loadCityForLocation(location);
    }

    /**
     * The fine-accuracy criteria are shared by loadLocationFromLastKnown and refreshPosition when
     * they pick a provider.
     */
    private void installLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        providerCriteria = new Criteria();
        providerCriteria.setAccuracy(Criteria.ACCURACY_FINE);
    }

    public void displayLocationFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.location_failed),
                Toast.LENGTH_SHORT).show();
    }

    private void scheduleTimerForLocation() {
        // A timeout left from an earlier refresh would report a failure for this one.
        if (timerForLocation != null) {
            timerForLocation.cancel();
        }
        // A cancelled java.util.Timer cannot schedule again, so each refresh needs a new Timer.
        timerForLocation = new Timer();
        // The handler is built here, on the thread that handles the refresh click, so its message
        // is handled there. The timer task itself runs on the Timer's own thread.
        timerTaskForLocation = new TimerTaskForLocation(new TimerHandler(this));
        timerForLocation.schedule(timerTaskForLocation, LOCATION_UPDATE_LIMIT);
    }

    /**
     * Only reached after scheduleTimerForLocation has created the timer.
     */
    private void cancelTimerForLocation() {
        timerForLocation.cancel();
    }

    /**
     * Called on pause, after a fix arrives and on timeout; removing a listener that has no updates
     * registered does no harm.
     */
    private void removeLocationManager() {
        if (locationManager != null) {
            locationManager.removeUpdates(prayTimesLocationListener);
        }
    }

    /**
     * Without a location, falls back to the stored last city through refreshCurrentCity.
     */
    private void loadCityForLocation(Location location) {
        if (location != null) {
            new CityHomeLoader(this).execute(location);
        } else {
            refreshCurrentCity();
        }
    }

    /**
     * Loads the location that Util.getLastKnownCity keeps in the app's stored state.
     */
    private void refreshCurrentCity() {
        GeoLocation loc = Util.getLastKnownCity(getApplicationContext());
        new CityLoader(this).execute(loc);
    }

    /**
     * Only an out-of-date city is reloaded, by its location. A current city just shows the
     * progress animation for Util.SIMULATE_RELOAD_DELAY, and with no city nothing happens.
     */
    private void refreshCity() {
        if (city != null) {
            if (city.isOutOfDate()) {
                new CityLoader(this).execute(city.getLocation());
            } else {
                // Display animation
                new WaitAsyncTask(progressBar, Util.SIMULATE_RELOAD_DELAY).execute();
            }
        }
    }

    private void refreshPosition() {
        // The timer starts before updates are requested, so a provider that never delivers a fix
        // still ends in the failure toast after 15 seconds.
        scheduleTimerForLocation();
        String providerName =
                Util.getBestProviderForLocation(locationManager, providerCriteria, true);
        if (providerName != null) {
            // A minimum time and distance of 0 ask for updates as often as the provider can give
            // them; the listener unregisters after the first one it handles.
            locationManager.requestLocationUpdates(providerName, 0, 0,
                    prayTimesLocationListener);
        } else {
            // The failure is shown now, so the timeout must not show it again.
            cancelTimerForLocation();
            displayLocationFailed();
        }
    }

    /**
     * Both dialogs share the select_element layout and differ only in their click listener; the
     * adapter is attached later, in onPrepareDialog. The width is 260 dp converted to pixels.
     */
    private Dialog createRefreshDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.select_element);
        ListView lv = (ListView) dialog.findViewById(R.id.list);
        lv.setOnItemClickListener(refreshListItemListener);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = (int) Util.dpiToPixels(getApplicationContext(), 260);
        return dialog;
    }

    private Dialog createMiscDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.select_element);
        ListView lv = (ListView) dialog.findViewById(R.id.list);
        lv.setOnItemClickListener(miscListItemListener);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = (int) Util.dpiToPixels(getApplicationContext(), 260);
        return dialog;
    }

    /**
     * Ignores the message contents: any message it receives shows the location failure toast.
     */
    private class TimerHandler extends Handler {
        private HomeActivity homeActivity;

        public TimerHandler(final HomeActivity homeActivity) {
            super();
            this.homeActivity = homeActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            homeActivity.displayLocationFailed();
        }
    }

    private class TimerTaskForLocation extends TimerTask {
        private TimerHandler timerHandler;

        public TimerTaskForLocation(final TimerHandler timerHandler) {
            super();
            this.timerHandler = timerHandler;
        }

        @Override
        public void run() {
            // Stops listening before reporting, so a fix that comes after the timeout does not
            // load a city.
            removeLocationManager();
            timerHandler.sendEmptyMessage(0);
        }
    }

    private class PrayTimesLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Cancels the timeout first so that no failure toast follows a success, then loads the
            // city. It unregisters so that later fixes stop arriving.
            cancelTimerForLocation();
            loadCityForLocation(location);
            removeLocationManager();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Row count comes from refreshValuesId. getItem returns null past the end, and getView then
     * leaves a recycled or new row unfilled.
     */
    private class RefreshMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public RefreshMenuAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return refreshValuesId.length;
        }

        @Override
        public String getItem(int position) {
            return (position < refreshValuesId.length) ? getString(refreshValuesId[position])
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.row_refresh, parent, false);
            }
            String value = getItem(position);
            if (value != null) {
                TextView title = (TextView) rowView.findViewById(R.id.title);
                title.setTypeface(Util.getArabicTypeface(getApplicationContext()));
                title.setText(ArabicUtilities.reshape(value));
                ImageView img = (ImageView) rowView.findViewById(R.id.img);
                img.setImageResource(refreshImgId[position]);
            }
            return rowView;
        }
    }

    /**
     * Same shape as RefreshMenuAdapter but reads the misc arrays; its rows also use the
     * row_refresh layout.
     */
    private class MiscMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MiscMenuAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return miscValuesId.length;
        }

        @Override
        public String getItem(int position) {
            return (position < miscValuesId.length) ? getString(miscValuesId[position])
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.row_refresh, parent, false);
            }
            String value = getItem(position);
            if (value != null) {
                TextView title = (TextView) rowView.findViewById(R.id.title);
                title.setTypeface(Util.getArabicTypeface(getApplicationContext()));
                title.setText(ArabicUtilities.reshape(value));
                ImageView img = (ImageView) rowView.findViewById(R.id.img);
                img.setImageResource(miscImgId[position]);
            }
            return rowView;
        }
    }

    /**
     * Action for the refresh button
     */
    private class RefreshAction extends ActionBar.AbstractAction {

        public RefreshAction(int drawable) {
            super(drawable);
        }

        @Override
        public void performAction(View view) {
            // The first showDialog for this id goes through onCreateDialog; every call goes
            // through onPrepareDialog.
            showDialog(DIALOG_REFRESH_ID, new Bundle());
        }
    }

    private class MiscAction extends ActionBar.AbstractAction {

        public MiscAction(int drawable) {
            super(drawable);
        }

        @Override
        public void performAction(View view) {
            // Opens the misc dialog through the same onCreateDialog and onPrepareDialog path as
            // the refresh dialog.
            showDialog(DIALOG_MISC_ID, new Bundle());
        }
    }

    private void shareCity() {
        // Share
        boolean error = false;
        // A null bitmap leaves file null, which leads to the share error toast below.
        Bitmap bm = Util.generateCityBitmap(getApplicationContext(), city);
        File file = null;
        if (bm != null) {
            File directory =
                    new File(Environment.getExternalStorageDirectory(), Util.SHARE_DIRECTORY);
            // The result of mkdirs is not checked; a directory that could not be made shows up as
            // the write in the try failing.
            directory.mkdirs();
            // Always the same name, so each share overwrites the previous image.
            file = new File(directory, Util.SHARE_FILENAME);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // Any failure while writing leads to the error toast instead of the share chooser.
                error = true;
            }

        }
        if (!error && file != null) {
            String cityName = city.getName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType(Util.ATTACH_TYPE);
            // Util.CITY_VARIABLE in the subject and body strings is replaced by the city name, and
            // the PNG file is attached as the stream.
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject).replace(
                    Util.CITY_VARIABLE, cityName));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Util.formatContent(getString(R.string.mail_text)
                    .replace(Util.CITY_VARIABLE, cityName)));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(sharingIntent, Util.INTENT_SHARE));
        } else {
            Toast.makeText(getApplicationContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
        }

    }
}
