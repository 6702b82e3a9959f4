/*
 * OK button of the drink rename dialog. It reads and trims the typed name and hands it to
 * renameDrink, then hides the keyboard and dismisses the dialog.
 */
package com.alnerio.beercrawler;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ModifyCrawlRenameDrinkListener implements View.OnClickListener
{
	final ModifyCrawlActivity activity;
	final Dialog dialog;
	
	ModifyCrawlRenameDrinkListener(ModifyCrawlActivity a, Dialog d)
	{
		activity = a;
		dialog = d;
	}

	@Override
	public void onClick(View v) 
	{
		EditText text = (EditText)dialog.findViewById(R.id.edittext);
		// The name is read before the dialog is dismissed, while the field is still in the view
		// tree.
		String name = text.getText().toString();
		name = name.trim();
		// Unlike the nickname save, an empty trimmed name is still passed to renameDrink.
		activity.renameDrink(name);
		
		// Hide the keyboard while the field is still attached, then dismiss.
		InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(text.getWindowToken(), 0);

		dialog.dismiss();
	}
}
