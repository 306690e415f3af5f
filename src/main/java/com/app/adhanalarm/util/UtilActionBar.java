/*
 * Builds the intents used to move between the app's main screens: each factory targets one
 * activity and sets the same reorder flag, so a caller only passes a Context and starts the
 * returned intent.
 */
package com.app.adhanalarm.util;

import android.content.Context;
import android.content.Intent;

import com.app.adhanalarm.activities.HomeActivity;
import com.app.adhanalarm.activities.ListCitiesActivity;
import com.app.adhanalarm.activities.PrefsActivity;
import com.app.adhanalarm.activities.QiblaActivity;
import com.app.adhanalarm.activities.SettingsActivity;

public class UtilActionBar {

	public static Intent createHomeIntent(Context context)
	{
		Intent intent = new Intent(context, HomeActivity.class);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of the activity to the
		// front of its task instead of stacking a new copy; every factory below repeats it, so
		// moving between screens avoids duplicate entries on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		return intent;
	}
	
	public static Intent createListCitiesIntent(Context context)
	{
		Intent intent = new Intent(context, ListCitiesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
	public static Intent createSettingsIntent(Context context)
	{
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
	public static Intent createPreferencesIntent(Context context)
	{
		Intent intent = new Intent(context, PrefsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
	public static Intent createQiblaIntent(Context context)
	{
		Intent intent = new Intent(context, QiblaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
}
