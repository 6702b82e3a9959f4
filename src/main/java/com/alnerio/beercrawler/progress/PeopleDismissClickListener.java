/*
 * Dismisses the dialog it was built with when its view is clicked, leaving the fragment's list
 * unchanged.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.view.View;

class PeopleDismissClickListener implements View.OnClickListener {

    final PeopleListFragment fragment;
    final Dialog dialog;

    PeopleDismissClickListener(PeopleListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
