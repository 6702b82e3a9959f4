/*
 * Forwards each message this Handler receives to the activity's handleServerMessage, keeping no
 * state of its own.
 */
package com.alnerio.beercrawler;

import android.os.Handler;
import android.os.Message;

class BeerCrawlerHandler extends Handler {
    final BeerCrawlerActivity activity;

    BeerCrawlerHandler(BeerCrawlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleServerMessage(msg);
    }
}
