/*
 * Builds the long-press menu for a place: a header and two items. The chosen MenuItem reports id
 * 100 for edit and 101 for delete.
 */
package com.alnerio.beercrawler;

import android.view.ContextMenu;
import android.view.View;

class ModifyCrawlContextMenuListener implements View.OnCreateContextMenuListener {
    final ModifyCrawlActivity activity;

    ModifyCrawlContextMenuListener(ModifyCrawlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Place Menu");
        // Both items use group 0 and order 0, so they appear in the order they are added.
        menu.add(0, 100, 0, "Edit Place");
        menu.add(0, 101, 0, "Delete Place");
    }
}
