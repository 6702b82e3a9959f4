package com.alnerio.beercrawler.progress;

import android.view.View;
import android.widget.AdapterView;

public class ProgressEditPubActivity$DrinkCategoryOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener
{ // Event handler for spinner "Category"
	final ProgressEditPubActivity activity;

	public ProgressEditPubActivity$DrinkCategoryOnItemSelectedListener(ProgressEditPubActivity progresseditpubactivity)
	{
		super();
		activity = progresseditpubactivity;
	}

    /**
     * Choosing a category resets name and size to their first entries. The saved positions are
     * applied only at startup.
     */
    public void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        activity.drinkIndex = i;
        ProgressEditPubActivity.refreshDrinkSpinners(activity, 0, 0);
    }

    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
