/*
 * Connects the Parcelable.Creator interface to ProgressChatData's Parcel constructor.
 */
package com.alnerio.beercrawler.progress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ProgressChatData; each override hands off to a named helper that reads the
 * parcel or sizes the array.
 */
final class ProgressChatDataCreator implements Parcelable.Creator<ProgressChatData> {
    public ProgressChatData createChatData(Parcel in) {
        // The parcel must hold the values that ProgressChatData writes, in the same order, for
        // this constructor to read them back.
        return new ProgressChatData(in);
    }

    public ProgressChatData[] newChatDataArray(int size) {
        return new ProgressChatData[size];
    }

    @Override
    public ProgressChatData createFromParcel(Parcel parcel) {
        return createChatData(parcel);
    }

    @Override
    public ProgressChatData[] newArray(int size) {
        return newChatDataArray(size);
    }
}
