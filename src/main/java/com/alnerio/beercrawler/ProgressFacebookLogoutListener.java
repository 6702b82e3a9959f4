/*
 * Closes the prompt first and then reports the choice, so handleFacebookLogin runs with the dialog
 * already gone.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

/**
 * Other button of the same prompt; cancels it, then passes false to handleFacebookLogin.
 */
class ProgressFacebookLogoutListener implements DialogInterface.OnClickListener
{
	final ProgressMainActivity activity;
	
	ProgressFacebookLogoutListener(ProgressMainActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// cancel also runs any cancel listener set on the dialog.
		dialog.cancel();
		
		activity.handleFacebookLogin(false);
	}
};
