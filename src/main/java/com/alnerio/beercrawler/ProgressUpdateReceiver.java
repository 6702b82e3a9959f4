package com.alnerio.beercrawler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Reloads the progress data and refreshes the activity when a broadcast arrives
class ProgressUpdateReceiver extends BroadcastReceiver
{
	final ProgressMainActivity activity;
	
	ProgressUpdateReceiver(ProgressMainActivity a)
	{
		super();
		
		activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// progressData may be null; the activity is refreshed either way.
		if (activity.progressData != null)
		{
			// Reload before updating the alarm for the current pub, then refresh from the fresh data.
			activity.progressData.load();
			ProgressMainActivity.updateAlarm(activity);
			activity.updateStatusBar();
		}
		
		activity.refreshEverything();
	}
}
