/*
 * Leaves edit mode without saving anything: it clears editMode, sets editIndex to -1 and cancels
 * the dialog.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

class ModifyCrawlResetListener implements DialogInterface.OnClickListener
{
	final ModifyCrawlActivity activity;
	
	ModifyCrawlResetListener(ModifyCrawlActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activity.editMode = null;
		activity.editIndex = -1;
		dialog.cancel();
	}
};
