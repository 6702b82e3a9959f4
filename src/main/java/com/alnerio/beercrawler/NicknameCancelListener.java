/*
 * Closes the nickname dialog without saving anything. It hides the soft keyboard that the text
 * field may have opened first, then cancels the dialog.
 */
package com.alnerio.beercrawler;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class NicknameCancelListener implements View.OnClickListener
{
	final ProgressMainActivity activity;
	final Dialog dialog;
	
	NicknameCancelListener(ProgressMainActivity a, Dialog d)
	{
		activity = a;
		dialog = d;
	}

	@Override
	public void onClick(View v) 
	{
		// The field is looked up only for its window token, which the input method manager needs
		// to find the keyboard to hide.
		EditText text = (EditText)dialog.findViewById(R.id.nickname_to_change);
		
		InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(text.getWindowToken(), 0);

		dialog.cancel();
	}
}
