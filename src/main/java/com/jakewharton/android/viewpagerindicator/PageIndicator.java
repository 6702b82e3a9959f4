/*
 * Marks a view as a page-change listener for a ViewPager.
 */
package com.jakewharton.android.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener 
{
}
