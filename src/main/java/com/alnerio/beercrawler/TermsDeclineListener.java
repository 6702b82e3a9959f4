/*
 * Declining the terms cancels the dialog and then finishes the activity that showed it.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

// Callback if user declines TnC
class TermsDeclineListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	
	TermsDeclineListener(BeerCrawlerActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
		
		activity.finish();
	}
}
