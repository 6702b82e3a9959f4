/*
 * List dialog handler: dismisses the dialog and passes the chosen index, together with the
 * deleting flag, to handleDrinkItem, in the same way as the name choice listener.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

class ModifyCrawlSizeChoiceListener implements DialogInterface.OnClickListener {
    final ModifyCrawlActivity activity;
    final boolean deleting;

    ModifyCrawlSizeChoiceListener(ModifyCrawlActivity activity, boolean deleting) {
        this.activity = activity;
        this.deleting = deleting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the position of the tapped item in the dialog's list.
        activity.handleDrinkItem(which, deleting);
    }
}
