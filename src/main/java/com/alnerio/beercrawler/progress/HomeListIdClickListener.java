/*
 * Binds one row position and, on click, passes the clicked view's id with that position to
 * handleRowButton, so one class serves several buttons in a row.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;

class HomeListIdClickListener implements View.OnClickListener {

    final HomeListAdapter adapter;
    private int position;

    HomeListIdClickListener(HomeListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.handleRowButton(view.getId(), position);
    }
}
