/*
 * Background thread with its own message loop for server requests. run prepares the looper and
 * publishes it under the lock. getLooper blocks until that has happened, so createHandler, called
 * after start, binds a handler whose messages ServerRequestCallback runs on this thread.
 */
package com.alnerio.beercrawler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class ServerLooperThread extends HandlerThread
{
	final BeerServer server;
	Handler handler;
	Looper looper = null;

	public ServerLooperThread(BeerServer s, String name) 
	{
		super(name);
		
		server = s;
	}
	
	public synchronized void createHandler()
	{
	    handler = new Handler(getLooper(), new ServerRequestCallback(this));
	}
	
	@Override
	public Looper getLooper()
	{
	    synchronized(this)
	    {
	    	// The loop guards against waking before the looper is set; an interrupt is swallowed
	    	// and the wait resumes.
	    	while(looper == null)
	    	{
	    		try
	    		{
	    			wait();
	    		}
	    		catch (InterruptedException e)
	    		{
	    		}
	    	}
	    }
	        
	    return looper;
	}
	
	@Override
	public void run()
	{
		Looper.prepare();
		
		synchronized(this)
		{
			looper = Looper.myLooper();
			notifyAll();
		}
		
		Looper.loop();
	}
};
