/*
 * On any touch of its view, takes focus off the activity's shareText if it has it, and returns
 * false so the touch is still handled normally.
 */
package com.alnerio.beercrawler.progress;

import android.view.MotionEvent;
import android.view.View;

class EditShareTouchListener implements View.OnTouchListener {

    final EditShareActivity activity;

    EditShareTouchListener(EditShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (activity.shareText.hasFocus()) {
            activity.shareText.clearFocus();
        }
        return false;
    }
}
