/*
 * Closes the list dialog and opens the old crawl the user picked.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

import java.util.ArrayList;

// Callback for selecting an entry in a list
class ListSelectListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	final ArrayList choices;
	
	ListSelectListener(BeerCrawlerActivity a, ArrayList c)
	{
		activity = a;
		choices = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		
		// which is the tapped row and indexes choices directly; the cast needs every entry to be a
		// String, or a ClassCastException is thrown.
		String item = ((String)choices.get(which)).toString();
		activity.openOldCrawl(item);
	}
}
