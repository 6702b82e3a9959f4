/*
 * Accepts clicks on its view and does nothing with them.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;

class HomeListNoOpClickListener implements View.OnClickListener {

    final HomeListAdapter adapter;

    HomeListNoOpClickListener(HomeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
    }
}
