/*
 * Logs out of Facebook on a background thread, then clears the stored access token and expiry in
 * the BeerPrefs preferences and tells the handler with what 301.
 */
package com.alnerio.beercrawler.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A thread for disconnecting from a facebook session
 */
class FacebookLogoutThread extends Thread
{
	final Context context;
	final FacebookApi api;
	
	/**
	 * Constructor
	 */
	FacebookLogoutThread(FacebookApi api, Context context)
	{
		this.api = api;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		try 
		{
			// Failures here are only printed; the stored session is cleared afterwards either way.
			api.facebook.logout(context);
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		SharedPreferences.Editor editor = context.getSharedPreferences("BeerPrefs", Activity.MODE_PRIVATE).edit();
        editor.putString("access_token", null);
        editor.putLong("access_expires", 0);
        // commit writes synchronously, which blocks only this background thread.
        editor.commit();
        
        Message msg = api.handler.obtainMessage();
		// arg1 is 1 whether or not logout threw.
		msg.arg1 = 1;
		msg.what = 301;
		api.handler.sendMessage(msg);
	}
}
