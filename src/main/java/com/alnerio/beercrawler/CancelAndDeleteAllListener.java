/*
 * Dialog button handler that closes the dialog and then has BeerCrawlerActivity remove every
 * stored crawl.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

// Cancel, and then delete all crawls
class CancelAndDeleteAllListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	
	CancelAndDeleteAllListener(BeerCrawlerActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
		
		// Every crawl is deleted once the dialog closes; no further confirmation here.
		activity.deleteAllCrawls();
	}
}
