package com.alnerio.beercrawler.progress;

import android.content.DialogInterface;

/**
 * Handle an option being chosen 
 */
class ManageDrinksOptionListener implements DialogInterface.OnClickListener
{
	final ManageDrinksActivity activity;
	final boolean checked;
	
	/**
	 * Constructor
	 */
	ManageDrinksOptionListener(ManageDrinksActivity activity, boolean checked) 
	{
		this.activity = activity;
		this.checked = checked;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) 
	{
		// Closes the dialog first, then passes the chosen index and checked flag on.
		arg0.dismiss();
		activity.handleItemAction(arg1, checked);
	}
}
