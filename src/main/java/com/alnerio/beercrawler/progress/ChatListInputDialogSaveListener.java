/*
 * Handles the save button of the chat text-input dialog. It stores the trimmed text in the
 * fragment's pendingText, hides the keyboard, dismisses the dialog and clears the inline chat
 * field, then sends the text as a draft and marks the fragment as sending.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnerio.beercrawler.R;

class ChatListInputDialogSaveListener implements View.OnClickListener {

    final ChatListFragment fragment;
    final Dialog dialog;

    ChatListInputDialogSaveListener(ChatListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EditText editText = (EditText)dialog.findViewById(R.id.text_input_dialog_text);
        fragment.pendingText = editText.getText().toString().trim();
        InputMethodManager imm =
                (InputMethodManager) fragment.getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dialog.dismiss();

        editText = (EditText)fragment.getActivity().findViewById(R.id.prog_chat_input_et);
        editText.setText("");

        // Whitespace-only input trims to an empty string, e.g. "  " becomes "". In that case
        // nothing is sent and the sending state stays unchanged, although the inline field was
        // already cleared.
        if (fragment.pendingText.length() > 0) {
            fragment.chat.sendDraft(fragment.getActivity(), fragment.pendingText);
            fragment.setSending(true);
        }
    }
}
