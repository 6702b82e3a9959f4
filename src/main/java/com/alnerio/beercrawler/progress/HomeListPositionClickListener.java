/*
 * Binds one row position and, on click, shows that row's pub details through the fragment,
 * whichever view was clicked.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;

class HomeListPositionClickListener implements View.OnClickListener {

    final HomeListAdapter adapter;
    private int position;

    HomeListPositionClickListener(HomeListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.showPubDetails(position);
    }
}
