/*
 * Saves a new nickname typed into the dialog's text field. A non-empty trimmed name is written to
 * the joinedNickname preference and copied into the progress user data and the chat. The status
 * bar, the main views and the chat list are then redrawn. In every case the keyboard is hidden and
 * the dialog closed.
 */
package com.alnerio.beercrawler;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class NicknameSaveListener implements View.OnClickListener
{
	final ProgressMainActivity activity;
	final Dialog dialog;
	
	NicknameSaveListener(ProgressMainActivity a, Dialog d)
	{
		activity = a;
		dialog = d;
	}

	@Override
	public void onClick(View v) 
	{
		EditText text = (EditText)dialog.findViewById(R.id.nickname_to_change);
		String name = text.getText().toString().trim();
		// A blank or whitespace-only entry keeps the old nickname, but the dialog still closes.
		if (name.length() > 0)
		{
			SharedPreferences settings = activity.getSharedPreferences("BeerPrefs", Context.MODE_PRIVATE);
			// commit writes synchronously, so the name is stored before the views refresh.
			settings.edit().putString("joinedNickname", name).commit();
			
			activity.progressData.userData.userName = name;
			activity.chat.nickname = name;
			
			activity.updateStatusBar();
			activity.refreshEverything();
			activity.refreshChatList();
		}
			
		InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(text.getWindowToken(), 0);

		dialog.dismiss();
	}
}
