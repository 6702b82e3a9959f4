/*
 * Closes the new-drink dialog without adding anything: on click it hides the soft keyboard for the
 * name field, then cancels the dialog.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnerio.beercrawler.R;

/**
 * Handle a cancel button being pressed 
 */
class DrinkCancelListener implements View.OnClickListener
{
	final ManageDrinksActivity activity;
	final Dialog dialog;
	
	/**
	 * Constructor
	 */
	DrinkCancelListener(ManageDrinksActivity activity, Dialog dialog) 
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) 
	{
		// The name field's window token tells the input method manager which window's keyboard to
		// hide.
		EditText edit = (EditText) dialog.findViewById(R.id.newdrinkname);
    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    	// cancel rather than dismiss, so any cancel listener set on the dialog also runs.
    	dialog.cancel();
	}
}
