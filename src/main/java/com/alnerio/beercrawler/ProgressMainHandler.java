/*
 * Forwards each message this Handler receives to ProgressMainActivity.handleMessage, keeping no
 * state of its own.
 */
package com.alnerio.beercrawler;

import android.os.Handler;
import android.os.Message;

class ProgressMainHandler extends Handler {
    final ProgressMainActivity activity;

    ProgressMainHandler(ProgressMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleMessage(msg);
    }
}
