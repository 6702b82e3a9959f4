/*
 * Copies the date chosen in a date picker into the edit screen's time fields, then redraws the
 * time views.
 */
package com.alnerio.beercrawler;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

// Callback when user confirms date/time dialogs
class DateSetListener implements DatePickerDialog.OnDateSetListener
{
	final EditPubActivity activity;
	
	DateSetListener(EditPubActivity a)
	{
		activity = a;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) 
	{
		activity.setTimeField(Calendar.YEAR, year);
		// month arrives zero-based, the same base Calendar.MONTH uses, so it is stored unchanged.
		activity.setTimeField(Calendar.MONTH, month);
		activity.setTimeField(Calendar.DAY_OF_MONTH, day);
		
		// The refresh comes last, so the views show all three fields together.
		activity.refreshTimeViews();
	}
}
