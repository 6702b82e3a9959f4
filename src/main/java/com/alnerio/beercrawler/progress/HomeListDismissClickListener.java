/*
 * Dismisses the dialog it was built with when its view is clicked, leaving the fragment and its
 * list unchanged.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.view.View;

class HomeListDismissClickListener implements View.OnClickListener {

    final HomeListFragment fragment;
    final Dialog dialog;

    HomeListDismissClickListener(HomeListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
