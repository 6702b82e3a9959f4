/*
 * Forwards every message it receives to the join screen's handleResponse.
 */
package com.alnerio.beercrawler;

import android.os.Handler;
import android.os.Message;

class JoinCrawlHandler extends Handler
{
	final JoinCrawlActivity activity;
	
	JoinCrawlHandler(JoinCrawlActivity a)
	{
		// The no-argument constructor binds to the looper of the thread that builds this handler.
		super();
		activity = a;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		activity.handleResponse(msg);
	}
}
