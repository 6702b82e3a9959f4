/*
 * Handles the save button of a text-entry dialog. It hides the soft keyboard, passes the trimmed
 * field text to the activity's addDrink, then dismisses the dialog.
 */
package com.alnerio.beercrawler;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ModifyCrawlSaveListener implements View.OnClickListener {
    final ModifyCrawlActivity activity;
    final Dialog dialog;

    ModifyCrawlSaveListener(ModifyCrawlActivity activity, Dialog dlg) {
        this.activity = activity;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        EditText text = (EditText) dialog.findViewById(R.id.edittext);
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
        // Trimming turns "  Stout " into "Stout", and an all-blank entry reaches addDrink as an
        // empty string.
        this.activity.addDrink(text.getText().toString().trim());
        dialog.dismiss();
    }
}
