/*
 * Closes the prompt first and then reports the choice, so handleFacebookLogin runs with the dialog
 * already gone.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

/**
 * Login button of the Facebook prompt; cancels it, then passes true to handleFacebookLogin.
 */
class ProgressFacebookLoginListener implements DialogInterface.OnClickListener
{
	final ProgressMainActivity activity;
	
	ProgressFacebookLoginListener(ProgressMainActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// cancel also runs any cancel listener set on the dialog.
		dialog.cancel();
		
		activity.handleFacebookLogin(true);
	}
}
