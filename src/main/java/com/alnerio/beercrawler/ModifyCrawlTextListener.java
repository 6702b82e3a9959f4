/*
 * On a dialog button press, reads the held EditText exactly as typed, without trimming, and passes
 * that string to the activity's importCrawlFromServer.
 */
package com.alnerio.beercrawler;

import android.content.DialogInterface;
import android.widget.EditText;

class ModifyCrawlTextListener implements DialogInterface.OnClickListener {
    final ModifyCrawlActivity activity;
    final EditText textField;

    ModifyCrawlTextListener(ModifyCrawlActivity activity, EditText textField) {
        this.activity = activity;
        this.textField = textField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.importCrawlFromServer(textField.getText().toString());
    }
}
