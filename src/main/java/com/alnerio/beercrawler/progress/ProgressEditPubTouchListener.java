/*
 * On any touch of its view, takes focus off the activity's quoteEdit if it has it, and returns
 * false so the touch is still handled normally.
 */
package com.alnerio.beercrawler.progress;

import android.view.MotionEvent;
import android.view.View;

class ProgressEditPubTouchListener implements View.OnTouchListener {

    final ProgressEditPubActivity activity;

    ProgressEditPubTouchListener(ProgressEditPubActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (activity.quoteEdit.hasFocus()) {
            activity.quoteEdit.clearFocus();
        }
        return false;
    }
}
