/*
 * Forwards a click on its view to the owning fragment's sendMessage and keeps no other state.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;

class ChatListFragmentClickListener implements View.OnClickListener {

    final ChatListFragment fragment;

    ChatListFragmentClickListener(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendMessage();
    }
}
