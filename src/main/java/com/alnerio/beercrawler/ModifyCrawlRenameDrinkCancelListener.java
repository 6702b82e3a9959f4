/*
 * Cancel button of the drink rename dialog. It clears the activity's pending edit, hides the
 * keyboard and cancels the dialog, so nothing is passed to renameDrink.
 */
package com.alnerio.beercrawler;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ModifyCrawlRenameDrinkCancelListener implements View.OnClickListener
{
	final ModifyCrawlActivity activity;
	final Dialog dialog;
	
	ModifyCrawlRenameDrinkCancelListener(ModifyCrawlActivity a, Dialog d)
	{
		activity = a;
		dialog = d;
	}

	@Override
	public void onClick(View v) 
	{
		// Clears the pending edit: index back to -1, mode to null, before closing.
		activity.editIndex = -1;
		activity.editMode = null;
		
		// The field is looked up in the dialog's own view tree, not in the activity's.
		EditText text = (EditText)dialog.findViewById(R.id.edittext);
		
		// Keyboard is hidden before cancel, while the field still has its window.
		InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(text.getWindowToken(), 0);

		dialog.cancel();
	}
}
