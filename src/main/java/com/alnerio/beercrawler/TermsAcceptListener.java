package com.alnerio.beercrawler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

// Callback when user accepts TnC
class TermsAcceptListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	
	TermsAcceptListener(BeerCrawlerActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The user has accepted our terms and conditions
		dialog.cancel();
		
		SharedPreferences settings = activity.getSharedPreferences("BeerPrefs", Context.MODE_PRIVATE);
		// Stored as the exact string "yes"; commit() writes before returning.
		settings.edit().putString("termsAccepted", "yes").commit();
	}
}
