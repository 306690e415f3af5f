/*
 * Computes the Qibla bearing for a location as a Dms angle, using the spherical direction formula
 * toward fixed Kaaba coordinates.
 */
package com.app.adhanalarm.qibla.jitl;

import com.app.adhanalarm.qibla.jitl.astro.Dms;
import com.app.adhanalarm.qibla.jitl.astro.Location;
import com.app.adhanalarm.qibla.jitl.astro.Utils;

public class Jitl {

	// Qibla direction from north, using the Kaaba's longitude (39.823333) and latitude (21.423333)
	public static Dms getNorthQibla(final Location loc){
		final double num = Math.sin(Utils.DEG_TO_RAD(loc.getDegreeLong()) - Utils.DEG_TO_RAD(39.823333));
		final double denom = Math.cos(Utils.DEG_TO_RAD(loc.getDegreeLat())) * Math.tan(Utils.DEG_TO_RAD(21.423333)) 
				- Math.sin(Utils.DEG_TO_RAD(loc.getDegreeLat())) * Math.cos(Utils.DEG_TO_RAD(loc.getDegreeLong()) - Utils.DEG_TO_RAD(39.823333));
				
		// atan2 keeps the quadrant from the signs of num and denom, so the result lies between
		// -180 and 180 degrees.
		final double qibla = Utils.RAD_TO_DEG(Math.atan2(num, denom));
		
		return new Dms(qibla);
	}
}
