/*
 * Background task that turns a device Location into a City. It resolves the place through
 * CityGrabber.getCityFromLocation, then takes the city from the cache or fetches and caches it.
 * The HomeActivity shows a progress bar meanwhile. On completion it either displays the resulting
 * city or shows a toast for the caught exception.
 */
package com.app.adhanalarm.loaders;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.app.adhanalarm.activities.HomeActivity;
import com.app.adhanalarm.grabbers.CityGrabber;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

public class CityHomeLoader extends AsyncTask<Location, City, City> {
	
	private Exception exc;
	private HomeActivity homeActivity;
	
	public CityHomeLoader(HomeActivity activity){
		this.homeActivity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		this.homeActivity.showProgressBar();
	}
	
	@Override
	protected void onProgressUpdate(City... values) {
		super.onProgressUpdate(values);
		this.homeActivity.displayCity(values[0]);
	}
	
	@Override
	 protected City doInBackground(Location... params) {
        
		City city = null;
		
		if(params.length > 0){
			Context context = this.homeActivity.getApplicationContext();
			try {
				Location location = params[0];
				
				GeoLocation cityLocation = CityGrabber.getCityFromLocation(context, location);
				
				// When no place matches the location, city stays null, and onPostExecute still
				// passes that null to displayCity.
				if(cityLocation != null){
					city = Util.getCityFromCache(context, cityLocation.getLocationName(), cityLocation);
					// Not in the cache: fetch the city data and store it.
					if(city == null){
						city = CityGrabber.getCityData(cityLocation.getLocationName(), cityLocation);
						// A fetched city is shown early through progress and again in
						// onPostExecute, while a cached city is shown only there.
						publishProgress(city);
						Util.saveCityInCache(context, city, cityLocation);
					}
				}
			}
			catch (Exception e) {
				this.exc = e;
			}
		}

	    return city;
	}
	
	@Override
	protected void onPostExecute(City result) {
		this.homeActivity.hideProgressBar();
		if(this.exc == null){
			this.homeActivity.displayCity(result);
		}else{
			this.homeActivity.displayToastError(exc);
		}
	}
	 
}
