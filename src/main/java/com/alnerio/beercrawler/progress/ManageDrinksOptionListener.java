package com.alnerio.beercrawler.progress;

import android.content.DialogInterface;

/**
 * Handle an option being chosen 
 */
class ManageDrinksOptionListener implements DialogInterface.OnClickListener
{
	final ManageDrinksActivity activity;
	final boolean deleting;
	
	/**
	 * Constructor
	 */
	ManageDrinksOptionListener(ManageDrinksActivity activity, boolean deleting) 
	{
		this.activity = activity;
		this.deleting = deleting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Closes the dialog first, then passes the chosen index and deleting flag on.
		dialog.dismiss();
		activity.handleItemAction(which, deleting);
	}
}
