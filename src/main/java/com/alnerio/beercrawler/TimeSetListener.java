package com.alnerio.beercrawler;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

// Callback when user confirms date/time dialogs
class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final EditPubActivity activity;
	
	TimeSetListener(EditPubActivity a)
	{
		activity = a;
	}
	
	// Called when the time is changed.
	public void onTimeSet(TimePicker view, int hour, int minute) 
	{
		// hour runs 0 to 23 from the picker, hence HOUR_OF_DAY rather than HOUR.
		activity.setTimeField(Calendar.HOUR_OF_DAY, hour);
		activity.setTimeField(Calendar.MINUTE, minute);
		
		activity.refreshTimeViews();
	}
}
