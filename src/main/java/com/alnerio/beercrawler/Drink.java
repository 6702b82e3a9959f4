/*
 * A value type compared by content, so a logged drink can be matched against others or used as a
 * hash key. A null name or size is handled through String.valueOf.
 */
package com.alnerio.beercrawler;

/**
 * A drink as it was logged: its name and size. Two drinks are equal when both match.
 */
public class Drink {

	public String name = "";
	public String size = "";

	@Override
	public boolean equals(Object other) {
		return other instanceof Drink && String.valueOf(name).equals(String.valueOf(((Drink) other).name))
				&& String.valueOf(size).equals(String.valueOf(((Drink) other).size));
	}

	@Override
	public int hashCode() {
		// Built from the same String.valueOf values that equals compares, so equal drinks always
		// hash alike.
		return String.valueOf(name).hashCode() * 31 + String.valueOf(size).hashCode();
	}
}
