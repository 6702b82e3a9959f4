/*
 * Holds one chat's messages and a draft, sends and fetches messages through a BeerServer, and
 * keeps a JSON copy in chat.json under a per-folder directory on external storage. sendDraft
 * stamps the draft and posts it. parseMessages replaces the list from a {"chat":[...]} string.
 * addDraft and save write the list, and loadChat reads it back. folder must be set first: while it
 * is null, reads return null and writes do nothing. Server calls need the constructor that takes a
 * BeerServer.
 */
package com.alnerio.beercrawler.progress;

import android.content.Context;
import android.os.Environment;

import com.alnerio.beercrawler.BeerServer;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressChat {

	/**
	 * Names the storage subdirectory and is also passed to every server post.
	 */
	public String folder;
	public String nickname;
	public String deviceId;
	public ProgressChatData draft;
	public ArrayList<ProgressChatData> messages;
	
	private BeerServer server;

	public static String baseDir = "/Android/data/com.alnerio.beercrawler";
	public static String chatFileName = "chat.json";

	public ProgressChat(Context context) {
		this.folder = null;
		this.nickname = null;
		this.deviceId = null;
		this.draft = new ProgressChatData();
		this.messages = new ArrayList<ProgressChatData>();
		this.server = null;
		
		loadDeviceId(context);
	}
	
	public ProgressChat(BeerServer server, Context context) {
		this.folder = null;
		this.nickname = null;
		this.deviceId = null;
		this.draft = new ProgressChatData();
		this.messages = new ArrayList<ProgressChatData>();
		this.server = server;
		
		loadDeviceId(context);
	}
	
	/**
	 * Only keys that are present are copied. A value of the wrong type stops the copy at that key,
	 * and the partly filled chat is still returned.
	 */
	private ProgressChatData readChatData(JSONObject jobj, ProgressChatData chat) {

		try {
			if (jobj.has("chat_nickname"))
				chat.nickname = jobj.getString("chat_nickname");
			if (jobj.has("chat_time"))
				chat.time = jobj.getLong("chat_time");
			if (jobj.has("chat_id"))
				chat.chatId = jobj.getString("chat_id");
			if (jobj.has("chat_msg"))
				chat.message = jobj.getString("chat_msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return chat;
	}
	
	/**
	 * chat_id is always this installation's id, not chat.chatId; after a JSONException the partly
	 * filled object is still sent.
	 */
	private String toJson(ProgressChatData chat) {

		JSONObject result = new JSONObject();
		try {
			result.put("chat_nickname", chat.nickname);
			result.put("chat_time", chat.time);
			result.put("chat_msg", chat.message);
			result.put("chat_id", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result.toString();
	}
	
	private void postToServer(Context context, String json) {
		// The only argument that differs from requestChat's post is the first number: 2 here, 1
		// there. This post also carries the json.
		this.server.postUpdate(context, 2, 4, this.folder, null, json, -1, -1, false);
	}
	
    /**
     * Fields that are null, or a time of 0, are left out. An empty list writes "{}" with no "chat"
     * key, which parseMessages then rejects, so the in-memory list is kept.
     */
    private void saveMessages() {
    	JSONObject obj = new JSONObject();
    	try {
    		JSONArray jAry = new JSONArray();
	    	for (int i = 0; i < messages.size(); i++) {
	    		ProgressChatData data = new ProgressChatData();
	    		data = messages.get(i);
	    		JSONObject jobj = new JSONObject();
	    		if (data.nickname != null) {
	    			jobj.put("chat_nickname", data.nickname);
	    		}
	    		if (data.time != 0) {
	    			jobj.put("chat_time", data.time);
	    		}
	    		if (data.message != null) {
	    			jobj.put("chat_msg", data.message);
	    		}
	    		// Each message keeps its own author's id.
	    		if (data.chatId != null) {
	    			jobj.put("chat_id", data.chatId);
	    		}
	    		jAry.put(jobj);
	    	}
	    	if (messages.size() > 0) obj.put("chat", jAry);
    	}
    	catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
		// save chat to file
        String data = obj.toString();
        writeFile(data, chatFileName);
    }
    
    /**
     * Add the draft to messages list.
     */
    public void addDraft() {
    	// A copy is stored so that a later set on the draft cannot change the saved message.
    	messages.add(new ProgressChatData(draft));
    	saveMessages();
    }
    
    /**
     * Sets the id of this installation.
     */
    public void loadDeviceId(Context context) {
        deviceId = InstallationId.getInstallationId(context);
    }
	
	/**
	 * Creates the directory tree if needed and replaces any existing file; a null folder, data or
	 * filename skips the write.
	 */
	public void writeFile(String data, String filename) {
		
		String folder = getDirectory(this.folder);
		
	    // write data to file
	    if (folder != null && data != null && filename != null) {
	    	File dir = new File(folder);
	    	dir.mkdirs();
	
	    	BufferedWriter bw = null;
	    	try {
	    		File f = new File(folder, filename);
	    		bw = new BufferedWriter(new FileWriter(f));
	    		bw.write(data.toString());
	    		bw.close();
	    	} catch (Exception e) {    		
	    		e.printStackTrace();
	    		// A failed write still closes the file.
	    		if (bw != null) try { bw.close(); } catch (IOException e2) { }
	    	}
	    }
	}
	
    /**
     * The draft is only posted, not added to messages; that is what addDraft does. toJson never
     * returns null, so this reports true unless an exception escapes.
     */
    public boolean sendDraft(Context context, String message) {
    	
    	boolean success = false;
    	
    	// fill in the draft
    	draft.set(message, nickname, deviceId);
    	
    	// convert to json
    	String json = toJson(draft);
    	
    	// send to people...
    	if (json != null) {
	        postToServer(context, json);
	        success = true;
	    }
    	
        return success;
    }
    
    /**
     * Bad JSON, a missing "chat" key or an empty array returns false and leaves messages
     * unchanged. Otherwise the list is replaced, and entries with absent or empty text are
     * dropped.
     */
    public boolean parseMessages(String data) {

    	boolean success = false;
    	try {
    		JSONObject jobj = new JSONObject(data);
    		JSONArray jAry = jobj.getJSONArray("chat");

    		if (jAry.length() > 0) {
    			messages.clear();
    		
    			for (int i = 0; i < jAry.length(); i++) {
    			
    				ProgressChatData dataIn = new ProgressChatData();
    				dataIn = readChatData((JSONObject)jAry.get(i), dataIn);

    				if (dataIn.message != null && dataIn.message.length() > 0) {
    					messages.add(dataIn);
    				}
    			}
    			success = true;
    		}
    	}
    	catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return success;
    }
    
    
	public String getDirectory(String folder) {
		// For example, folder "abc" gives <external
		// storage>/Android/data/com.alnerio.beercrawler/abc/.
		return folder == null ? null : Environment.getExternalStorageDirectory() + baseDir + "/" + folder + "/";
	}
	
	public void requestChat(Context context) {
		// get chat...
		this.server.postUpdate(context, 1, 4, this.folder, null, null,  -1, -1, false);
	}
	
	/**
	 * Returns true whenever the file was read, even if parseMessages rejects its content.
	 */
	public boolean loadChat() {
		// load chat
		boolean success = false;
		String data = null;
		data = readFile(chatFileName);
		if (data != null) {
			parseMessages(data);
			success = true;
		}
		
		return success;
	}
	
	public String readFile(String filename) {
		
		String data = null;
		String folder = getDirectory(this.folder);
		
	    if (folder != null) {

	    	FileInputStream is = null;
	    	try {
	    		File f = new File(folder, filename);
	    		if (f.exists()) {
	    		    is = new FileInputStream(f);
	    		    // The buffer is sized from available(), taken as the whole file length, and
	    		    // filled in full, however many reads that takes.
	    		    byte[] raw = new byte[is.available()];
	    		    new DataInputStream(is).readFully(raw);
	    			// Decoded with the platform default charset.
	    			data = new String(raw);
	    		}
	    	} catch (Exception e) {    		
	    		e.printStackTrace();
	    	} finally {
	    		if (is != null) try { is.close(); } catch (IOException e) { }
	    	}
	    }
	    
	    return data;
	}
	
	public void save() {
		saveMessages();
	}
}
