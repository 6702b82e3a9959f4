package com.alnerio.beercrawler;

import android.content.DialogInterface;

/**
 * Other button of the same prompt; cancels it, then passes false to handleFacebookLogin.
 */
class ProgressExitCancelListener implements DialogInterface.OnClickListener
{
	final ProgressMainActivity activity;
	
	ProgressExitCancelListener(ProgressMainActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
		
		activity.handleFacebookLogin(false);
	}
};
