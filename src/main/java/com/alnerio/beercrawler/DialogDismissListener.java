/*
 * View click callback that closes a given dialog; it keeps the dialog itself because a plain view
 * click carries no dialog reference.
 */
package com.alnerio.beercrawler;

import android.app.Dialog;
import android.view.View;

// Generic Dialog.dismiss() callback
class DialogDismissListener implements View.OnClickListener
{
	final ProgressMainActivity activity;
	final Dialog dialog;
	
	DialogDismissListener(ProgressMainActivity a, Dialog d)
	{
		activity = a;
		dialog = d;
	}

	@Override
	public void onClick(View v) 
	{
		dialog.dismiss();
	}
}
