/*
 * Cancel button of the activity's text dialog. It clears the edit state (editIndex becomes -1 and
 * pendingAction null), hides the keyboard from the input field and cancels the dialog.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnerio.beercrawler.R;

class ManageDrinksCancelClickListener implements View.OnClickListener {

    final ManageDrinksActivity activity;
    final Dialog dialog;

    ManageDrinksCancelClickListener(ManageDrinksActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.editIndex = -1;
        activity.pendingAction = null;

        final EditText editText = (EditText)dialog.findViewById(R.id.input_text);
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // Hidden before cancel(), while the field's window token still refers to the open dialog.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        dialog.cancel();
    }
}
