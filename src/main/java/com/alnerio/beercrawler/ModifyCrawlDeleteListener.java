/*
 * Confirms removal of the current drink category from the crawl, clears the editing state and
 * saves the crawl.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

class ModifyCrawlDeleteListener implements DialogInterface.OnClickListener
{
	final ModifyCrawlActivity activity;
	
	ModifyCrawlDeleteListener(ModifyCrawlActivity a)
	{
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();

		// categoryIndex must still point at the chosen category here; it is reset to 0 only after
		// the removal.
		activity.crawl.drinkCats.remove(activity.categoryIndex);
		activity.editMode = null;
		activity.categoryIndex = 0;
		activity.saveCrawl();
	}
}
