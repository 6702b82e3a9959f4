/*
 * Handles a tap on an item-list dialog: closes the dialog and has the activity delete the crawl
 * named at that position.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

class ArrayChoiceListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	final CharSequence[] items;
	
	ArrayChoiceListener(BeerCrawlerActivity a, CharSequence[] i)
	{
		activity = a;
		items = i;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		
		// which is the tapped position and indexes items directly, so the array must follow the
		// dialog's list order.
		String item = items[which].toString();
		activity.deleteCrawl(item);
	}
}
