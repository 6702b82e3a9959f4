/*
 * Handles the cancel button of the chat text-input dialog. It hides the soft keyboard from the
 * dialog's text field, then cancels the dialog without reading the typed text.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnerio.beercrawler.R;

class ChatListInputDialogCancelListener implements View.OnClickListener {

    final ChatListFragment fragment;
    final Dialog dialog;

    ChatListInputDialogCancelListener(ChatListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EditText editText = (EditText)dialog.findViewById(R.id.text_input_dialog_text);
        InputMethodManager imm =
                (InputMethodManager) fragment.getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before cancel(), while the field's window token still belongs to
        // the open dialog.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        dialog.cancel();
    }
}
