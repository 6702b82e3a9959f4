/*
 * Calls DrunkTestView.startLevel on this handler's looper thread when a message has arg1 equal to
 * 1; any other arg1 is ignored.
 */
package com.alnerio.beercrawler.progress;

import android.os.Handler;
import android.os.Message;

class DrunkTestHandler extends Handler {

    final DrunkTestView view;

    DrunkTestHandler(DrunkTestView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1:
                view.startLevel();
                break;
        }
    }
}
