/*
 * Button callback that only cancels its dialog; the stored activity is never read.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

// Callback to cancel a dialog
class DialogCancelListener implements DialogInterface.OnClickListener
{
	final BeerCrawlerActivity activity;
	
	DialogCancelListener(BeerCrawlerActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// cancel, unlike dismiss, also fires any cancel listener set on the dialog.
		dialog.cancel();
	}
}
