/*
 * Turns each outcome of a Facebook login dialog into a message on the owning FacebookApi's
 * handler. Every callback sends what 300; arg1 is 1 only on completion and 0 on cancel, dialog
 * error or Facebook error, so the receiver can tell success from every failure with one check of
 * arg1.
 */
package com.alnerio.beercrawler.utils;

import android.os.Bundle;
import android.os.Message;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * A Dialog Listener for Facebook
 */
class FacebookLoginListener implements DialogListener
{
	/**
	 * Supplies the handler that each message is sent through.
	 */
	final FacebookApi api;
	
	FacebookLoginListener(FacebookApi api)
	{
		this.api = api;
	}
	
	/**
	 * 
	 * @see com.facebook.android.Facebook.DialogListener#onCancel()
	 */
	@Override
	public void onCancel()
	{
		// A cancelled login is reported the same way as a failure, with arg1 0.
		Message msg = api.handler.obtainMessage();
		msg.arg1 = 0;
		msg.what = 300;
		api.handler.sendMessage(msg);
	}

	/**
	 * 
	 * @see com.facebook.android.Facebook.DialogListener#onComplete(android.os.Bundle)
	 */
	@Override
	public void onComplete(Bundle value) 
	{
		// The returned bundle is not read; only the fact of success is reported.
		Message msg = api.handler.obtainMessage();
		msg.what = 300;
		msg.arg1 = 1;
		api.handler.sendMessage(msg);
	}

	/**
	 * 
	 * @see com.facebook.android.Facebook.DialogListener#onError(com.facebook.android.DialogError)
	 */
	@Override
	public void onError(DialogError e) 
	{
		Message msg = api.handler.obtainMessage();
		msg.arg1 = 0;
		msg.what = 300;
		api.handler.sendMessage(msg);
	}

	/**
	 * 
	 * @see com.facebook.android.Facebook.DialogListener#onFacebookError(com.facebook.android.FacebookError)
	 */
	@Override
	public void onFacebookError(FacebookError error) 
	{
		Message msg = api.handler.obtainMessage();
		msg.arg1 = 0;
		msg.what = 300;
		api.handler.sendMessage(msg);
	}
}
