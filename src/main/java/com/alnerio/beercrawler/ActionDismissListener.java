package com.alnerio.beercrawler;

import android.content.DialogInterface;

// Callback to dismiss dialog and open the market page
class ActionDismissListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	
	ActionDismissListener(BeerCrawlerActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Close the dialog first, then hand off to the market page.
		dialog.dismiss();
		
		activity.openMarketPage();
	}
}
