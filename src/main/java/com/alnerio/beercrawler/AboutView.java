/*
 * Shows the static about layout; the screen keeps no state and has no handlers of its own.
 */
package com.alnerio.beercrawler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the about text.
 */
public class AboutView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
