/*
 * Preferences screen that shows the settings declared in the R.xml.preferences resource.
 */
package com.alnerio.beercrawler.progress;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.alnerio.beercrawler.R;

/**
 * Beer Crawler preferences screen.
 */
public class Prefrences extends PreferenceActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
