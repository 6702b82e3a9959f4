/*
 * List dialog handler: dismisses the dialog and passes the chosen index, together with the
 * deleting flag, to handleDrinkItem.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

class ModifyCrawlNameChoiceListener implements DialogInterface.OnClickListener {
    final ModifyCrawlActivity activity;
    /**
     * Set at construction, so the same listener class serves both the delete list and the
     * non-delete list.
     */
    final boolean deleting;

    ModifyCrawlNameChoiceListener(ModifyCrawlActivity activity, boolean deleting) {
        this.activity = activity;
        this.deleting = deleting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.handleDrinkItem(which, deleting);
    }
}
