/*
 * Background task that loads the City for an already known GeoLocation. It passes
 * Util.FORCE_REFRESH_CACHE to the cache lookup and fetches and saves the data when the cache
 * returns nothing.
 */
package com.app.adhanalarm.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.app.adhanalarm.activities.HomeActivity;
import com.app.adhanalarm.grabbers.CityGrabber;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

public class CityLoader extends AsyncTask<GeoLocation, City, City> {
	
	private Exception exc = null;
	private HomeActivity homeActivity;
	
	public CityLoader(HomeActivity homeActivity){
		this.homeActivity = homeActivity;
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
	 protected City doInBackground(GeoLocation... params) {
        
		City city = null;
		
		if(params.length > 0){
			Context context = this.homeActivity.getApplicationContext();
			try {
				// Only the first GeoLocation is used; any further arguments are ignored.
				String cityName = params[0].getLocationName();
				GeoLocation location = params[0];
				
				city = Util.getCityFromCache(context, cityName, location, Util.FORCE_REFRESH_CACHE);
				if(city == null){
					city = CityGrabber.getCityData(cityName, location);
					Util.saveCityInCache(context, city, location);
				}
				
				// The city, cached or fetched, is displayed only from here. onPostExecute just
				// hides the bar and reports errors, so a thrown exception skips this display.
				publishProgress(city);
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
		if(exc != null){
			this.homeActivity.displayToastError(exc);
		}
	}
	 
}
