/*
 * Serializable city record holding a name, an optional GeoLocation and two dates. Time zone and
 * coordinate queries go through the location and fall back to the default time zone or false when
 * it is null. getCurrentDate falls back to the present moment when no date is set.
 */
package com.app.adhanalarm.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class City implements Serializable {

	private static final long serialVersionUID = 2946843325554547794L;

	/**
	 * Counter shared by all instances in the process; the constructor takes its value and then
	 * increments it, so ids start at 0.
	 */
	private static long NEXT_ID = 0;
	
	private long id;
	private String name;
	private GeoLocation location;
	private Date currentDate;
	private Date lastUpdate;
	
	public City(String name){
		this.name = name;
		this.id = NEXT_ID++;
	}
	
	public long getId() {
		return id;
	}
	
	/**
	 * Pre-increments: if the constructor took id 4 and left NEXT_ID at 5, this assigns 6, skipping
	 * 5.
	 */
	public void putIdToNext(){
		this.id = ++NEXT_ID;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public GeoLocation getLocation() {
		return location;
	}

	public void setLocation(GeoLocation location) {
		this.location = location;
	}
	
	public Date getCurrentDate(){
		 return this.currentDate != null ? this.currentDate : new Date();
	}
	
	public void setCurrentDate(Date date){
		this.currentDate = date;
	}
	
	/**
	 * Does nothing without a location, so a later getTimeZone still returns the default zone.
	 */
	public void setTimeZone(TimeZone tz){
		if(this.location != null)
			this.location.setTimeZone(tz);
	}
	
	public TimeZone getTimeZone(){
		return this.location != null ? this.location.getTimeZone() : TimeZone.getDefault();
	}
	
	public boolean isLatAndLongPresent(){
		return this.location != null ? this.location.isLatAndLongPresent() : false;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	
	/**
	 * Out of date when no update time is set or more than three minutes have passed since it; an
	 * update at 10:00 counts as stale only after 10:03.
	 */
	public boolean isOutOfDate(){
		boolean isOutOfDate = true;
		if(this.lastUpdate != null){
			Calendar lastUpdateTime = Calendar.getInstance(TimeZone.getDefault());
			lastUpdateTime.setTime(this.lastUpdate);
			lastUpdateTime.add(Calendar.MINUTE, 3);
			
			Calendar now = Calendar.getInstance(TimeZone.getDefault());
			now.setTime(new Date());
			
			isOutOfDate = now.after(lastUpdateTime); 
		}
		
		return isOutOfDate;
	}
}
