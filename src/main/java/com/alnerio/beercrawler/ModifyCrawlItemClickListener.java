/*
 * Handles a tap on a list dialog. It dismisses the dialog, then imports the crawl given by the
 * toString of the items element at the tapped index.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;

import java.util.ArrayList;

class ModifyCrawlItemClickListener implements DialogInterface.OnClickListener {
    final ModifyCrawlActivity activity;
    final ArrayList items;

    ModifyCrawlItemClickListener(ModifyCrawlActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the tapped list position, so items must be in the same order as the dialog's
        // entries.
        activity.importCrawl(items.get(which).toString());
    }
}
