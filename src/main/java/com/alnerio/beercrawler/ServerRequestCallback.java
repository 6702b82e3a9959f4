/*
 * Runs one server request per message on the looper thread. The message's bundle supplies the
 * request fields, what picks the endpoint path and arg1 the HTTP method. The first line of the
 * reply is parsed as a numeric result code. The reply and the code are stored on the server and
 * sent on to the server's handler.
 */
package com.alnerio.beercrawler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

	// Handler callback running in HandlerThread
class ServerRequestCallback implements Handler.Callback
{
	final ServerLooperThread thread;
	
	ServerRequestCallback(ServerLooperThread t)
	{
		thread = t;
	}
	
	@Override
    public boolean handleMessage(Message msg) 
    {
    	int result = -1;
    	int replyMethod = -1;
    	String reply = "";
    	
    	try
    	{
        	Bundle b = msg.getData();
    		replyMethod = msg.arg1;
    		// Types 0 to 5 select the paths below; any other value leaves path null.
    		int requestType = msg.what;
    		
    		String beerKey = b.getString("BEERKEY");
    		String username = b.getString("USERNAME");
    		String details = b.getString("DETAILS");
    		// getInt and getBoolean give 0 and false for missing keys, so version, count and
    		// public are always sent.
    		int version = b.getInt("VERSION");
    		int count = b.getInt("COUNT");
    		boolean isPublic = b.getBoolean("PUBLIC");
    		

        	// Package up the parameters
    		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
    		// beerkey is added even when null; username and details are added only when present,
    		// and details first go through the server's toUtf8.
    		pairs.add(new BasicNameValuePair("beerkey", beerKey));
    		if (username != null)
        		pairs.add(new BasicNameValuePair("username", username));
    		if (details != null)
    			pairs.add(new BasicNameValuePair("details", thread.server.toUtf8(details)));
    		pairs.add(new BasicNameValuePair("version", "" + version));
    		pairs.add(new BasicNameValuePair("count", "" + count));
    		pairs.add(new BasicNameValuePair("public", "" + (isPublic ? "1" : "0")));
    		
    		String path = null;
    		switch (requestType)
    		{
    		case 0:
    			path = "/checkcrawllogin.php";
    			break;
    		case 1:
    			path = "/checkprogresslogin.php";
    			break;
    		case 2:
	    		path = "/progressdata.php";
    			break;
    		case 3:
	    		path = "/crawldata.php";
    			break;
    		case 4:
    			path = "/chatdata.php";
    			break;
    		case 5:
    			path = "/checkversion.php";
    			break;
    		}
    		
       		// Any arg1 other than 2 is logged as Get, but only 1 fetches; any other value sends
       		// nothing, leaves the reply empty and gives code -1.
       		Log.d("BEER", (replyMethod == 2 ? "Post " : "Get ") + path + " (count " + count + ", ver " + version + ")");

    		// 1 = GET, 2 = POST
    		if (replyMethod == 1)
    			reply = thread.server.fetchWithGet(pairs, path);
    		else if (replyMethod == 2)
    			reply = thread.server.postRequest(pairs, path);
    		
    		// Leading whitespace and blank lines go, so the code is read from the first line with
    		// text; the rest, the newline after the code included, stays.
    		reply = reply.replaceFirst("^\\s+", "");
    		
    		// The first line holds the numeric code: "12\nbody" gives 12; no newline keeps -1.
    		int delimiter = reply.indexOf("\n");
			// The code line is not trimmed, so one ending in a carriage return fails to parse and
			// gives -1.
			if (delimiter > 0)
			{
				String number = reply.substring(0, delimiter);
				try
				{
					result = Integer.parseInt(number);
				}
				catch (NumberFormatException e)
				{
					result = -1;
				}
			}
    	}
    	catch(Exception e)
    	{
			// On any exception the code becomes -1, and reply keeps whatever it held when the
			// exception was thrown.
			Log.e("BEER", "BeerServer: " + e.toString());
			result = -1;
    	}

   		// A null reply is logged with length -1.
   		Log.d("BEER", "Result: " + result + " (length " + (reply == null ? -1 : reply.length()) + ")");
    	
    	// These fields are set before the reply message goes out, so its receiver can already read
    	// them.
    	thread.server.lastResult = reply;
    	thread.server.lastCode = result;
    	
		if (thread.server.handler != null)
		{
			// Pass the result of the operation on to the server's handler
			Message replyMsg = thread.server.handler.obtainMessage();
			// what echoes the request type and arg2 the method, telling the receiver which request
			// this answers; obj is the reply with its code line still included.
			replyMsg.what = msg.what;
			replyMsg.arg1 = result;
			replyMsg.obj = reply;
			replyMsg.arg2 = replyMethod; 
			thread.server.handler.sendMessage(replyMsg);
		}
		else
			Log.w("BEER", "No handler for server reply message");
		
        // Returning false lets the Handler's own handleMessage run too; the handler in
        // ServerLooperThread is a plain Handler, so that does nothing.
        return false;
    }	
};
