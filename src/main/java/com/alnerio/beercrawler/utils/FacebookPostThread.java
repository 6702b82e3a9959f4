/*
 * Posts a message to the user's Facebook feed on a background thread and reports the outcome to
 * the given handler with what 302. arg1 is 1 when the request returns a non-empty response other
 * than "false", and 0 when it returns null, an empty string or "false", or when anything throws.
 */
package com.alnerio.beercrawler.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A thread for posting a message to facebook
 */
class FacebookPostThread extends Thread
{
	final String text;
	final Handler handler;
	final boolean withDetails;
	final String packageName;
	final FacebookApi api;
	
	/**
	 * Constructor
	 */
	FacebookPostThread(FacebookApi api, Handler handler, String message, boolean withDetails, String packageName)
	{
		this.api = api;
		this.handler = handler;
		text = message;
		this.withDetails = withDetails;
		this.packageName = packageName;
	}
	
	@Override
	public void run()
	{
		// The message is obtained before the request so the catch block can still report failure
		// through it.
		Message msg = handler.obtainMessage();
		msg.what = 302;
		
		try 
		{
        	Bundle bundle = new Bundle();
        	bundle.putString("message", text);
			// The name, link, description and picture fields are added only when details are
			// requested. The link is built from packageName.
			if (withDetails)
			{
	        	bundle.putString("name", "Beer Crawler for Android");
	        	bundle.putString("link", "http://play.google.com/store/apps/details?id=" + packageName);
	        	bundle.putString("description", "Sent from Beer Crawler for Android - download it today to join in the beer-drinking fun!");
	        	bundle.putString("picture", "http://static.example/beercrawler/logo_m2.png");
			}
			// The token is read from the session when the thread runs, not when it was created.
			bundle.putString("access_token", api.facebook.getAccessToken());
			
        	String response = api.facebook.request("me/feed", bundle, "POST");

        	// For example, a response of "false" gives arg1 0, while any other non-empty body
        	// gives 1.
        	if ((response == null) || (response.equals("")) || (response.equals("false")))
        	{
        		msg.arg1 = 0;
        	}
        	else
        	{
        		msg.arg1 = 1;
        	}
        } 
		catch (Exception e) 
        {
        	// Any exception, including a network error, becomes a failure report instead of
        	// escaping the thread.
        	msg.arg1 = 0;
		}

		handler.sendMessage(msg);
	}
}
