package com.alnerio.beercrawler.progress;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen start position as "SHARE_START", rebuilds the share text, then hides the
 * checkboxes tied to that start.
 */
public class EditShareActivity$StartShareOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		final EditShareActivity activity;

		public EditShareActivity$StartShareOnItemSelectedListener(EditShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
			SharedPreferences.Editor ed = activity.prefs.edit();
			ed.putInt("SHARE_START", pos);
			ed.commit();
			
			activity.updateShareText();

			activity.updateStartShareVisibility(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
