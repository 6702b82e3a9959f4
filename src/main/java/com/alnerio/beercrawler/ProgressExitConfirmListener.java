package com.alnerio.beercrawler;

import android.content.DialogInterface;

/**
 * Confirm button of the exit prompt; cancels it, then passes true to handleFacebookLogin.
 */
class ProgressExitConfirmListener implements DialogInterface.OnClickListener
{
	final ProgressMainActivity activity;
	
	ProgressExitConfirmListener(ProgressMainActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
		
		activity.handleFacebookLogin(true);
	}
}
