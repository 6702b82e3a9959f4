package com.alnerio.beercrawler.progress;

import android.content.DialogInterface;

/**
 * Handle a cancel button being pressed on the Home list
 */
class HomeCancelListener implements DialogInterface.OnClickListener
{
	/**
	 * Fragment whose pending pub choice is cleared when the dialog is cancelled.
	 */
	final HomeListFragment fragment;
	
	/**
	 * Constructor
	 */
	HomeCancelListener(HomeListFragment fragment) 
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Reset before cancelling so no earlier checked pub stays recorded on the fragment.
		fragment.checkedPubId = -1;
		dialog.cancel();
	}
}
