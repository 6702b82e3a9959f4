package com.alnerio.beercrawler.progress;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen subject position as "SHARE_SUBJECT" and rebuilds the share text. It keeps the
 * activity so it can reach its preferences.
 */
public class EditShareActivity$ShareSubjectOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		final EditShareActivity activity;

		public EditShareActivity$ShareSubjectOnItemSelectedListener(EditShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
			SharedPreferences.Editor ed = activity.prefs.edit();
			ed.putInt("SHARE_SUBJECT", pos);
			ed.commit();
			
			activity.updateShareText();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
