/*
 * Spinner selection callback: the chosen position becomes the activity's categoryIndex, and the
 * drink size and name labels are redrawn for that category; clearing the selection changes
 * nothing.
 */
package com.alnerio.beercrawler;

import android.view.View;
import android.widget.AdapterView;

public class ModifyCrawlActivity$DrinkCategoryOnItemSelectedListener implements
		AdapterView.OnItemSelectedListener {
	final ModifyCrawlActivity activity;
	
	public ModifyCrawlActivity$DrinkCategoryOnItemSelectedListener(ModifyCrawlActivity activity) {
		this.activity = activity;
	}
	
   public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	   activity.categoryIndex = pos;
	   activity.updateDrinkLabels();
   }

   public void onNothingSelected(AdapterView<?> parent) {
     // Do nothing.
   }
}
