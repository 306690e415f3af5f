package com.app.adhanalarm.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;

import com.app.adhanalarm.R;
import com.app.adhanalarm.activities.HomeActivity;
import com.app.adhanalarm.grabbers.CityGrabber;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Hands each alarm broadcast to a service, because onReceive must return quickly and should not do
 * location or network work itself.
 */
public class NotifPrayersReceiver extends BroadcastReceiver {

	public static final String NOTIF_UPDATE = "com.app.adhanalarm.services.NotifPrayersReceiver.NOTIF_UPDATE";
	public static final String ADHAN_NOTIF_UPDATE = "com.app.adhanalarm.services.NotifPrayersReceiver.ADHAN_NOTIF_UPDATE";

	/**
	 * Static flags that hold only for the life of the process. Each is set after an alert goes out
	 * and cleared on a run once its prayer is no longer now.
	 */
	private static boolean NOTIF_SENT = false;
	private static boolean ADHAN_NOTIF_SENT = false;
	
	/**
	 * Age limit passed to Util.isLastUpdateOutOfDate when deciding whether to look up lastCity
	 * again.
	 */
	private static final int OUT_OF_DATE = 3;
	private static Date lastUpdate;
	private static City lastCity = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if(NOTIF_UPDATE.equals(action)){
			Intent myIntent = new Intent(context, UpdateService.class);
			context.startService(myIntent);
		}
		else if(ADHAN_NOTIF_UPDATE.equals(action)){
			Intent myIntent = new Intent(context, AdhanUpdateService.class);
			context.startService(myIntent);
		}
	}

	/**
	 * Uses the last known fine location from the best enabled provider, or Util's last known city
	 * if there is none. No fresh fix is requested. Returns null when neither source gives a city.
	 */
	private static City getCurrentCity(Context context){
		City city = null;
		Location location = null;
		
		LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		
		String provider = Util.getBestProviderForLocation(locMan, criteria, true);
		if(provider != null){
			location = locMan.getLastKnownLocation(provider);
		}
		
		GeoLocation cityLocation = null;
		if(location != null){
			cityLocation = CityGrabber.getCityFromLocation(context, location);
		}
		else{
			cityLocation = Util.getLastKnownCity(context);
		}

		if(cityLocation != null){
			city = Util.getCityFromCache(context, cityLocation.getLocationName(), cityLocation);
			
			if(city == null){
				city = CityGrabber.getCityData(cityLocation.getLocationName(), cityLocation);
				Util.saveCityInCache(context, city, cityLocation);
			}
		}
		
		return city;
	}
	
	/**
	 * Runs each alarm's lookup on the IntentService's worker thread, off the main thread, and
	 * stops once the alarms so far are handled.
	 */
	public static class UpdateService extends IntentService{
		
		public UpdateService() {
			super("UpdateService");
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		@Override
		protected void onHandleIntent(Intent intent) {
			
			City city = lastCity;
			// lastUpdate is reset even when the lookup fails. While a city is held, a failed
			// lookup is therefore not retried until the limit passes again.
			if(lastCity == null || Util.isLastUpdateOutOfDate(lastUpdate, OUT_OF_DATE)){
				city = getCurrentCity(getApplicationContext());
				lastUpdate = new Date();
			}
			
			// A failed lookup falls back to the previously held city.
			if(city == null){
				city = lastCity;
			}
			
			if(city != null){
				lastCity = city;
				
				ArrayList<String> prayerTimes = Util.getPrayerTimes(getApplicationContext(), city);
				
				int index = Util.getIndexNextPrayer(city, prayerTimes);
				// -1 means no next prayer index was found, so nothing is shown.
				if(index != -1){
					String prayerTime = prayerTimes.get(index);
					boolean isNow = Util.isNextPrayerNow(prayerTime);
					// Fires when the prayer is now and the flag is clear. The flag is cleared
					// only once the prayer is no longer now, so one notification goes out per
					// prayer.
					if(isNow && !NOTIF_SENT){
						Intent intentToOpen = new Intent(getApplicationContext(), HomeActivity.class);
						// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code
						// 0 for HomeActivity.
						PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentToOpen,  PendingIntent.FLAG_CANCEL_CURRENT);
						
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						String notificationTitle = getString(R.string.notif_name);
						
						Notification notification = new Notification(R.drawable.prayer_now,notificationTitle,System.currentTimeMillis());
						String nextPrayer = Util.getSalatNamesFromId(index);
						String msg = getString(R.string.notif_msg);
						if(nextPrayer == null)nextPrayer = getString(R.string.next_prayer);
						// "#delay#" gets the minutes of notice, DELAY_BEFORE_NOTIF.
						msg = msg.replace("#nextPrayer#", nextPrayer).replace("#delay#",String.valueOf(Util.DELAY_BEFORE_NOTIF));  
						notification.setLatestEventInfo(getApplicationContext(), notificationTitle,msg,pIntent);  
						// Using the current time as the id keeps a new notification from replacing
						// an earlier one.
						notificationManager.notify((int)System.currentTimeMillis(), notification); 
						
						NOTIF_SENT = true;
					}
					else if(!isNow){
						NOTIF_SENT = false;
					}
				}
			}
		}
	}
	
	public static class AdhanUpdateService extends Service{
		
		private MediaPlayer mPlayer;
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
			
			// The lookup and the adhan run off the main thread, in the order the alarms came.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					City city = lastCity;
					if(lastCity == null || Util.isLastUpdateOutOfDate(lastUpdate, OUT_OF_DATE)){
						city = getCurrentCity(getApplicationContext());
						lastUpdate = new Date();
					}
			
					if(city == null){
						city = lastCity;
					}
			
					if(city != null){
						lastCity = city;
				
						ArrayList<String> prayerTimes = Util.getPrayerTimes(getApplicationContext(), city);
				
						int index = Util.getIndexNextPrayer(city, prayerTimes);
						if(index != -1){
							String prayerTime = prayerTimes.get(index);
							boolean isNow = Util.isNextPrayerNow(prayerTime, true);
							// The adhan uses the two-argument isNextPrayerNow and its own flag, so
							// it is tracked apart from the text notification. The flag, too, is
							// cleared only once the prayer is no longer now.
							if(isNow && !ADHAN_NOTIF_SENT){
						
								// Play the adhan when the prayer time is here
								try{
									// A player from an earlier prayer is released before it is
									// replaced.
									if(mPlayer != null){
										mPlayer.release();
									}
									// MediaPlayer.create returns null when the resource cannot be
									// prepared. The catch then absorbs the failure, and the flag is
									// still set.
									mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.adhan);
									mPlayer.start();
								}
								catch(Exception e){
									// Nothing
								}
						
								ADHAN_NOTIF_SENT = true;
							}
							else if(!isNow){
								ADHAN_NOTIF_SENT = false;
							}
						}
					}
					return null;
				}
			}.execute();
		}
		
		@Override
		public void onDestroy() {
			// stop() throws when the player is in an invalid state. The catch absorbs that, and
			// release() is then skipped.
			super.onDestroy();
			try{
				if(mPlayer != null){
					mPlayer.stop();
					mPlayer.release();
				}
			}
			catch(Exception e){
				// Nothing
			}
		}
	}
}
