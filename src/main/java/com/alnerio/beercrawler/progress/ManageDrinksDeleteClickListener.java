/*
 * Confirms a delete: removes the drink entry at categoryIndex, clears pendingAction, resets
 * categoryIndex and saves and refreshes.
 */
package com.alnerio.beercrawler.progress;

import android.content.DialogInterface;

class ManageDrinksDeleteClickListener implements DialogInterface.OnClickListener {

    final ManageDrinksActivity activity;

    ManageDrinksDeleteClickListener(ManageDrinksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        activity.drinkData.drinks.remove(activity.categoryIndex);
        activity.pendingAction = null;
        // The removed index may now be past the end, e.g. index 2 of three entries, so the
        // selection goes back to 0.
        activity.categoryIndex = 0;
        activity.saveAndRefresh();
    }
}
