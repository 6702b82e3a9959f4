/*
 * Runs on the looper passed in; any message, whatever it holds, marks the service as finished and
 * logs its what code.
 */
package com.alnerio.beercrawler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ServiceMessageHandler extends Handler
{
	final BeerCrawlerService service;
	
	ServiceMessageHandler(BeerCrawlerService s, Looper looper)
	{
		super(looper);
		
		service = s;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		service.finished = true;
		
		Log.d("BEER", "Message received in service: " + msg.what);
	}
}
