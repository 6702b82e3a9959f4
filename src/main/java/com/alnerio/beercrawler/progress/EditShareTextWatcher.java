/*
 * Text watcher for the share editor: each time the text changes, the whole text is copied into the
 * display label.
 */
package com.alnerio.beercrawler.progress;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alnerio.beercrawler.R;

/**
 * Copies the edited share text into the display label, whose text is what the editor returns.
 */
class EditShareTextWatcher implements TextWatcher {

    final EditShareActivity activity;

    EditShareTextWatcher(EditShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs once per change, so the label always holds the full current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ((TextView) activity.findViewById(R.id.share_edit_tv_display)).setText(s.toString());
    }
}
