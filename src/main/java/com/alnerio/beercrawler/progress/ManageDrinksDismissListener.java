/*
 * Backs out of a dialog: clears pendingAction, resets editIndex to -1 and cancels, leaving drink
 * data untouched.
 */
package com.alnerio.beercrawler.progress;

import android.content.DialogInterface;

class ManageDrinksDismissListener implements DialogInterface.OnClickListener {

    final ManageDrinksActivity activity;

    ManageDrinksDismissListener(ManageDrinksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.pendingAction = null;
        activity.editIndex = -1;
        dialogInterface.cancel();
    }
}
