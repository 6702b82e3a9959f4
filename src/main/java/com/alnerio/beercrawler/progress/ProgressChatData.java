/*
 * A single chat message: the author's nickname, the text, the author's installation id and a time
 * in epoch milliseconds. It can be copied, reset, stamped with the current time through set, and
 * written to or rebuilt from a Parcel. writeToParcel and readFromParcel must keep the same field
 * order: nickname, message, chatId, time.
 */
package com.alnerio.beercrawler.progress;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

public class ProgressChatData implements Parcelable {

    public String nickname;	// sender's nickname
    public String message;	// chat message
    public String chatId;	// the installationId of the author
	/**
	 * Milliseconds since the epoch, with 0 meaning unset; ProgressChat leaves a time of 0 out of
	 * the saved file.
	 */
	public long time;
	
	public ProgressChatData() {
		reset();
	}
	
	// copy constructor
	public ProgressChatData(ProgressChatData other) {
		this.nickname = other.nickname;
		this.message = other.message;
		this.chatId = other.chatId;
		this.time = other.time;
	}

    // Parcel constructor (reconstruct object from a Parcel)
    ProgressChatData(Parcel source) {
    	// Resets first so that every field starts from its default before the parcel is read.
    	this();
        readFromParcel(source);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeString(message);
		dest.writeString(chatId);
		dest.writeLong(time);
	}

    /** Static field used to regenerate object, individually or as arrays */
    public static final Parcelable.Creator CREATOR = new ProgressChatDataCreator();
    
    private void readFromParcel(Parcel source) {
        nickname = source.readString();
        message = source.readString();
        chatId = source.readString();
        time = source.readLong();
    }

    /**
     * Formats only the time of day, using the device's 12- or 24-hour setting; the date is
     * dropped.
     */
    public String formatTime(Context context) {
    	
    	CharSequence strDate = DateFormat.getTimeFormat(context).format(time);
    	
    	return strDate.toString();
    }

	/**
	 * Reset to original state
	 */
	public void reset() {
		chatId = null;
		nickname = null;
		message = null;
    	time = 0;
	}
	
	/**
	 * The argument order (message, nickname, chatId) differs from the field order, so callers must
	 * pass the text first.
	 */
	public void set(String message, String nickname, String chatId) {
		this.time = System.currentTimeMillis();
		this.message = message;
		this.nickname = nickname;
		this.chatId = chatId;
	}
}
