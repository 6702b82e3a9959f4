/*
 * One drink category, passed between screens as a Parcelable. writeToParcel writes three values,
 * and CREATOR reads them back in the same order: the category name first, then the drink names,
 * then the sizes.
 */
package com.alnerio.beercrawler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One drink category: its name and the drink names and sizes that can be chosen in it.
 */
public class DrinkData implements Parcelable {

	public String catName;
	public ArrayList<String> names = new ArrayList<String>();
	public ArrayList<String> sizes = new ArrayList<String>();

	public DrinkData() {
	}

	public DrinkData(String catName) {
		this.catName = catName;
	}

	@Override
	public int describeContents() {
		// The parcel carries no file descriptors.
		return 0;
	}

	/**
	 * The write order must match CREATOR's read order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(catName);
		dest.writeStringList(names);
		dest.writeStringList(sizes);
	}

	public static final Parcelable.Creator<DrinkData> CREATOR = new Parcelable.Creator<DrinkData>() {
		@Override
		public DrinkData createFromParcel(Parcel source) {
			DrinkData data = new DrinkData(source.readString());
			// Reads into the lists made by the field initialisers, so an empty parcel list leaves
			// an empty list, never null.
			source.readStringList(data.names);
			source.readStringList(data.sizes);
			return data;
		}

		@Override
		public DrinkData[] newArray(int size) {
			return new DrinkData[size];
		}
	};
}
