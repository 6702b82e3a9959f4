/*
 * Parcelable.Creator for ProgressPubData. createFromParcel builds the object through its Parcel
 * constructor, and newArray allocates an array of the given size, each by way of a named helper.
 */
package com.alnerio.beercrawler.progress;

import android.os.Parcel;
import android.os.Parcelable;

final class ProgressPubDataCreator implements Parcelable.Creator<ProgressPubData> {
    public ProgressPubData createPubData(Parcel in) {
        return new ProgressPubData(in);
    }

    public ProgressPubData[] newPubDataArray(int size) {
        return new ProgressPubData[size];
    }

    @Override
    public ProgressPubData createFromParcel(Parcel parcel) {
        return createPubData(parcel);
    }

    @Override
    public ProgressPubData[] newArray(int size) {
        return newPubDataArray(size);
    }
}
