package com.alnerio.beercrawler.progress;

import android.view.View;
import android.widget.AdapterView;

public class ManageDrinksActivity$DrinkCategoryOnItemSelectedListener implements
		AdapterView.OnItemSelectedListener {
	final ManageDrinksActivity activity;

	public ManageDrinksActivity$DrinkCategoryOnItemSelectedListener(ManageDrinksActivity activity) {
		this.activity = activity;
	}

	// react to selections from Spinners
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int pos, long id) {
		// The spinner position is used as the category index, so spinner entries must follow the
		// order of drinkData.drinks.
		activity.categoryIndex = pos;
		activity.updateChoiceLabels();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
