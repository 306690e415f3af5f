/*
 * Background task that turns each city name passed to execute into a City, taking it from the
 * cache or else fetching it. Each city is handed to the PublishActivity as soon as it is ready,
 * between showProgressBar in onPreExecute and hideProgressBar in onPostExecute. Any exception
 * stops the remaining names and is reported through error once the bar is hidden.
 */
package com.app.adhanalarm.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.app.adhanalarm.activities.PublishActivity;
import com.app.adhanalarm.grabbers.CityGrabber;
import com.app.adhanalarm.grabbers.LocationGrabber;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.model.GeoLocation;
import com.app.adhanalarm.util.Util;

import java.util.ArrayList;

public class CitiesLoader extends AsyncTask<String, City, ArrayList<City>> {
	
	/**
	 * Set on the worker thread and read in onPostExecute, which runs after doInBackground returns.
	 */
	private Exception exc = null;
	private PublishActivity<City> publishActivity;
	
	public CitiesLoader(PublishActivity<City> pActivity){
		this.publishActivity = pActivity;
	}
	
	@Override
	protected void onPreExecute() {
		this.publishActivity.showProgressBar();
	}
	
	@Override
	protected void onProgressUpdate(City... values) {
		super.onProgressUpdate(values);
		this.publishActivity.publish(values);
	}
	
	@Override
	 protected ArrayList<City> doInBackground(String... params) {
        
		ArrayList<City> cities = new ArrayList<City>();
		
		if(params.length > 0){
			Context context = this.publishActivity.getAppContext();
			try {
				
				for (String cityName : params) {
					GeoLocation location = LocationGrabber.getLocationFromCity(context, cityName);
					City city = Util.getCityFromCache(context, cityName, location);
					if(city == null){
						city = CityGrabber.getCityData(cityName, location);
						if(city != null){
							// Only freshly fetched cities go into the returned list; cached ones
							// are published but not added, and a null fetch is skipped.
							cities.add(city);
							publishProgress(city);
							Util.saveCityInCache(context, city, location);
						}
					}
					else{
						publishProgress(city);
					}
				}
			}
			catch (Exception e) {
				this.exc = e;
			}
		}

	    return cities;
	}
	
	@Override
	protected void onPostExecute(ArrayList<City> result) {
		this.publishActivity.hideProgressBar();
		if(this.exc != null){
			this.publishActivity.error(exc);
		}
	}
	 
}
