/*
 * Passes every message it receives, on the creating thread's looper, to the modify screen's
 * handleServerMessage.
 */
package com.alnerio.beercrawler;

import android.os.Handler;
import android.os.Message;

class ModifyCrawlHandler extends Handler
{
	final ModifyCrawlActivity activity;
	
	ModifyCrawlHandler(ModifyCrawlActivity a)
	{
		super();
		activity = a;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		activity.handleServerMessage(msg);
	}
}
