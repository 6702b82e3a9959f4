/*
 * Dialog button callback that only cancels the dialog; the activity reference is stored but never
 * read.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

// Callback that only cancels the dialog
class NoopCancelListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	
	NoopCancelListener(BeerCrawlerActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
}
