/*
 * Save button of the activity's text dialog. It reads and trims the input field and passes the
 * text to renameItem, then hides the keyboard and dismisses the dialog.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnerio.beercrawler.R;

class ManageDrinksSaveClickListener implements View.OnClickListener {

    final ManageDrinksActivity activity;
    final Dialog dialog;

    ManageDrinksSaveClickListener(ManageDrinksActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final EditText editText = (EditText)dialog.findViewById(R.id.input_text);
        final String NAME = editText.getText().toString().trim();
        // The trimmed text goes to renameItem even when empty, so any check on it is made there.
        activity.renameItem(NAME);

        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        dialog.dismiss();
    }
}
