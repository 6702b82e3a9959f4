/*
 * Routes each click on its view to the owning ChatListFragment by calling showMessageDialog, and
 * keeps no other state.
 */
package com.alnerio.beercrawler.progress;

import android.view.View;

class ChatListClickListener implements View.OnClickListener
{
	final ChatListFragment chatListFragment;

	ChatListClickListener(ChatListFragment chatlistfragment)
	{
		chatListFragment = chatlistfragment;
	}

	@Override
	public void onClick(View view) {
		chatListFragment.showMessageDialog();
	}
}
