package com.alnerio.beercrawler.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;

/**
 * Wraps the Facebook session: it keeps tokens in preferences, signs in and posts on background
 * threads, and reports results through the handler.
 */
public class FacebookApi 
{
	Facebook facebook = null;
	Handler handler;

	public FacebookApi(Handler handler)
	{
		this.handler = handler;
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	}

	/**
	 * Forward the result of the activity to Facebook
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Restore the Facebook session tokens (but don't do a re-authorize)
	 */
	public void restoreSession(Context context) 
	{
		SharedPreferences preferences = context.getSharedPreferences("BeerPrefs", Activity.MODE_PRIVATE);
	    String access_token = preferences.getString("access_token", null);
	    long expires = preferences.getLong("access_expires", 0);
	    // A missing token (null) or an expiry of 0 counts as absent and is left unset.
	    if (access_token != null) {
	      facebook.setAccessToken(access_token);
	    }
	    if (expires != 0) {
	      facebook.setAccessExpires(expires);
	    }		
	}
	
	/**
	 * Post a message to a user's facebook feed.  If withDetails is false, just post the plain message.  If it is true,
	 * the package name is used to add a store link and other beer crawler details to the post.
	 */
	public boolean postToFeed(final String message, final Handler handler, final boolean withDetails, final String packageName)
	{
		// True only when a post thread was started. Its outcome arrives later as message 302 on
		// the handler passed here.
		boolean processed = false;

		if (facebook.isSessionValid())
		{
			Thread thread = new FacebookPostThread(this, handler, message, withDetails, packageName);
			thread.start();
			processed = true;
		}

		return processed;
	}	

	/**
	 * Save the Facebook session tokens
	 */
	public void saveSession(Context context) 
	{
		SharedPreferences.Editor edit = context.getSharedPreferences("BeerPrefs", Activity.MODE_PRIVATE).edit();
	    edit.putString("access_token", facebook.getAccessToken());
	    edit.putLong("access_expires", facebook.getAccessExpires());
	    // commit() writes synchronously before returning.
	    edit.commit();
	}
	
	/**
	 * Restore the Facebook session tokens if they exist or authorize if not.  Return true
	 * if the session has been restored or false if it has not (and a re-authorize has been
	 * initiated).
	 */
	public boolean restoreOrAuthorize(Context context) 
	{
		boolean result = true;
		
		SharedPreferences preferences = context.getSharedPreferences("BeerPrefs", Activity.MODE_PRIVATE);
	    String access_token = preferences.getString("access_token", null);
	    long expires = preferences.getLong("access_expires", 0);
	    if (access_token != null) 
		{
	      facebook.setAccessToken(access_token);
	    }
	    if (expires != 0) 
	    {
	      facebook.setAccessExpires(expires);
	    }
	    if (!facebook.isSessionValid()) 
	    {
	    	facebook.authorize((Activity)context, new String[] { "publish_stream" }, new FacebookLoginListener(this));
	    	result = false;
	    }
	    
	    return result;
	}

	/**
	 * Clear the facebook session on a background thread
	 */
	public void clearSessionAsync(Context context) 
	{
		// Logout makes network calls, so it runs off the calling thread. The result arrives as
		// message 301.
		Thread thread = new FacebookLogoutThread(this, context);
		thread.start();
	}

	/**
	 * Extends the access token if it needs it
	 */
	public void extendAccessTokenIfNeeded(Context context)
	{
		if (facebook != null)
		{
		    facebook.extendAccessTokenIfNeeded(context, null);			
		}
	}
}
