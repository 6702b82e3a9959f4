/*
 * Submits the new-drink dialog: on click it hides the soft keyboard, hands the entered name to the
 * activity's addItem, then dismisses the dialog.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnerio.beercrawler.R;

/**
 * Handle a submit button being pressed 
 */
class DrinkSubmitListener implements View.OnClickListener
{
	final ManageDrinksActivity activity;
	final Dialog dialog;
	
	/**
	 * Constructor
	 */
	DrinkSubmitListener(ManageDrinksActivity activity, Dialog dialog) 
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) 
	{
		EditText edit = (EditText) dialog.findViewById(R.id.newdrinkname);
    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    	
    	// The text is trimmed first, so "  Stout " arrives as "Stout"; a blank field reaches
    	// addItem as an empty string.
    	activity.addItem(edit.getText().toString().trim());
    	
    	// Unlike the cancel listener, dismiss does not run the dialog's cancel listener.
    	dialog.dismiss();
	}
}
