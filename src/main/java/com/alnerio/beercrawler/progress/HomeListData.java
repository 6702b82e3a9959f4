package com.alnerio.beercrawler.progress;

import android.graphics.drawable.Drawable;

/**
 * the data that will be marshalled into the list in a single row.
 * 
 */
public class HomeListData implements Comparable {
	/**
	 * These empty defaults are overwritten by the constructor with whatever it is given, including
	 * null.
	 */
	private String name = "",
			key = "",
			address = "",
			subtitle = "";
	private boolean loaded = true,
			flagged = false;
	private int count = 0,
			pubType = 0;

	private Drawable icon;

	public HomeListData(String name, String subtitle, String address,
			Drawable icon, String key, boolean checkedIn, int count, int pubType) {
		this.icon = icon;
		this.key = key;

		this.name = name;
		this.subtitle = subtitle;
		this.address = address;
		loaded = false;
		// checkedIn becomes the flag the adapter uses to choose between the edit and delete
		// buttons.
		this.flagged = checkedIn;
		this.count = count;
		this.pubType = pubType;
	}

	/**
	 * compares this object to another by unique key.
	 * 
	 * @param another
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object.
	 */
	public int compareByKey(HomeListData another) {
		// key must be set - a value of null indicates that the object was
		// not constructed properly.
		if (key == null) {
			throw new IllegalArgumentException();
		}

		// Keys compare as strings, so "10" sorts before "2"; a null key on the other object throws
		// NullPointerException.
		return key.compareTo(another.getKey());
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public boolean getFlagged() {
		return flagged;
	}

	// interface methods
	@Override
	public int compareTo(Object another) {
		// Casts without checking, so comparing against anything but HomeListData throws
		// ClassCastException.
		return compareByKey((HomeListData) another);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getCount() {
		return((count));
	}

	public String getAddress() {
		return(address);
	}

	public Drawable getIcon() {
		return(icon);
	}
	
	public int getPubType() {
		return(pubType);
	}

}
