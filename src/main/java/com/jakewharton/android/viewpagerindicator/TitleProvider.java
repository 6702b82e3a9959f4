package com.jakewharton.android.viewpagerindicator;

/**
 * A TitleProvider provides the title for each item in the ViewPager.
 */
public interface TitleProvider {

    /**
     * Look up the title for the specified page.
     * @param position Position within the ViewPager.
     * @return Title to display
     */
    public String getTitle(int position);
}
