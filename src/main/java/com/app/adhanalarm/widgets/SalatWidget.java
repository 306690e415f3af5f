/*
 * Keeps a home-screen widget showing the hijri date and today's prayer times for the device's
 * current city. While a widget exists, a repeating alarm broadcasts SALAT_WIDGET_UPDATE every
 * second; onReceive and onUpdate both start UpdateService, which builds RemoteViews on a worker
 * thread and pushes them to all instances. The resolved city and the time of the last lookup live
 * in static fields, so location and network lookups run only when that time is stale.
 */
package com.app.adhanalarm.widgets;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.app.adhanalarm.R;
import com.app.adhanalarm.activities.HomeActivity;
import com.app.adhanalarm.arabicfont.ArabicUtilities;
import com.app.adhanalarm.grabbers.CityGrabber;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

import fi.joensuu.joyds1.calendar.IslamicCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implementation of App Widget functionality.
 */
public class SalatWidget extends AppWidgetProvider {

	/**
	 * The alarm's PendingIntent and onReceive must use this same string for the periodic refresh
	 * to reach the service.
	 */
	public static final String SALAT_WIDGET_UPDATE = "com.app.adhanalarm.widgets.SalatWidget.SALAT_WIDGET_UPDATE";

	/**
	 * Passed to Util.isLastUpdateOutOfDate as the staleness limit for the cached city.
	 */
	private static final int OUT_OF_DATE = 3;
	/**
	 * Shared across service runs while the process lives; used as the fallback whenever a fresh
	 * lookup returns null.
	 */
	private static City lastCity;
	private static Date lastUpdate;
	/**
	 * Parallel arrays in prayer order, fajr at 0 to isha at 5; buildUpdate pairs index i here with
	 * the i-th entry of the prayer time list.
	 */
	private static int[] prayersId = new int[]{R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha};
	private static int[] prayersLblId = new int[]{R.id.fajrLbl, R.id.sunriseLbl, R.id.dhuhrLbl, R.id.asrLbl, R.id.maghribLbl, R.id.ishaLbl};

	private PendingIntent createUpdateIntent(Context context) {
		// Broadcast that triggers the widget update
		Intent intent = new Intent(SalatWidget.SALAT_WIDGET_UPDATE);
		// Request code 0 and the fixed action make every call yield an equal PendingIntent, which
		// is what lets onDisabled cancel the alarm set in onEnabled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		// Runs when the last widget instance is removed, so the once-per-second alarm stops with
		// it.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancel alarm intent
		alarmManager.cancel(createUpdateIntent(context));
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);

		// First update one second from now, then every 1000 ms; RTC alarms do not wake a sleeping
		// device.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000, createUpdateIntent(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// super dispatches the standard widget broadcasts to the callbacks here; only the custom
		// action is handled directly.
		if (SALAT_WIDGET_UPDATE.equals(intent.getAction())) {
			context.startService(new Intent(context, UpdateService.class));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, UpdateService.class));
	}

	/**
	 * Builds each update on the IntentService's worker thread, off the main thread, and stops
	 * once the updates so far are pushed.
	 */
	public static class UpdateService extends IntentService {

		public UpdateService() {
			super("UpdateService");
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			// Build the widget update for today
			RemoteViews updateViews = buildUpdate(this);

			// Open the home activity when the widget is clicked
			Intent toHomeActivity = new Intent(this, HomeActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, toHomeActivity, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.salatTimesWidget, pendingIntent);

			// Push update for this widget to the home screen
			ComponentName thisWidget = new ComponentName(this, SalatWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, updateViews);
		}

		/**
		 * Build a widget update showing the hijri date and the prayer
		 * times of the current city.
		 */
		private RemoteViews buildUpdate(Context context) {
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.salat_widget);
			City city = lastCity;

			if (Util.isLastUpdateOutOfDate(lastUpdate, OUT_OF_DATE)) {
				city = getCurrentCity(context);
				// Reset even when the lookup finds nothing, so a failed lookup is not retried
				// until this time goes stale again.
				lastUpdate = new Date();
			}

			// A failed lookup keeps the last known city on screen; with no city at all, the layout
			// is pushed without any text set.
			if (city == null) {
				city = lastCity;
			}

			if (city != null) {
				lastCity = city;
				city.setCurrentDate(new Date());
				// The city with its salat times
				HashMap<String /*key color*/, String /*value*/> mapColors = Util.getColorsFromPreferences(context);
				int textColor = Color.parseColor(mapColors.get(Util.TEXT_COLOR_KEY));
				updateViews.setTextColor(R.id.date, Color.parseColor(mapColors.get(Util.SECOND_TEXT_COLOR_KEY)));
				int nextPrayerColor = Color.parseColor(mapColors.get(Util.NEXT_TEXT_COLOR_KEY));

				ArrayList<String> mapPrayerTimes = Util.getPrayerTimes(getApplicationContext(), city);
				int indexNextPrayer = Util.getIndexNextPrayer(city, mapPrayerTimes);
				float deviceDensity = getResources().getDisplayMetrics().density;
				fi.joensuu.joyds1.calendar.Calendar mCalendar = new IslamicCalendar();
				// The boolean is true only when the next prayer index is 5 or more, which is isha
				// in the order of prayersId.
				updateViews.setTextViewText(R.id.date, ArabicUtilities.reshape(Util.hijriDateToString(mCalendar, getApplicationContext(), mapPrayerTimes, indexNextPrayer > 4)));

				// mapPrayerTimes needs at least six entries or get throws; an index outside 0 to 5
				// leaves every time in the normal color.
				for (int i = 0; i < prayersId.length; i++) {
					// The next prayer will have a different color
					int color = (i == indexNextPrayer) ? nextPrayerColor : textColor;
					updateViews.setTextViewText(prayersId[i], mapPrayerTimes.get(i));
					updateViews.setTextColor(prayersId[i], color);
					updateViews.setTextColor(prayersLblId[i], textColor);

					// On screens of density 1.0 or lower, times and labels are forced to 12 dp
					// converted to pixels; denser screens keep the layout's sizes.
					if (Float.compare(deviceDensity, 1.0f) <= 0) {
						updateViews.setFloat(prayersId[i], "setTextSize", Util.dpiToPixels(this, 12f));
						updateViews.setFloat(prayersLblId[i], "setTextSize", Util.dpiToPixels(this, 12f));
					}
				}
			}

			return updateViews;
		}

		/**
		 * Prefers the last known fine-accuracy location and falls back to the last stored city;
		 * returns null when neither gives a location.
		 */
		private City getCurrentCity(Context context) {
			City city = null;

			Location myLocation = null;
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String bestProvider = Util.getBestProviderForLocation(locationManager, criteria, true);
			if (bestProvider != null) {
				myLocation = locationManager.getLastKnownLocation(bestProvider);
			}

			GeoLocation currentLocation = null;
			if (myLocation != null) {
				currentLocation = CityGrabber.getCityFromLocation(context, myLocation);
			} else {
				// This will help devices in which location doesnt work properly
				currentLocation = Util.getLastKnownCity(context);
			}

			if (currentLocation != null) {
				// The cache is tried by location name first; only on a miss is the city fetched
				// and stored, so repeated updates in one place skip the fetch.
				city = Util.getCityFromCache(context, currentLocation.getLocationName(), currentLocation);
				if (city == null) {
					// ask for the city
					city = CityGrabber.getCityData(currentLocation.getLocationName(), currentLocation);
					// save the city in cache for later
					Util.saveCityInCache(context, city, currentLocation);
				}
			}

			return city;
		}

	}
}
