package com.alnerio.beercrawler.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ListView;

public class Common
{
	/**
	 * Apply a gradient divider to a given ListView, with a color gradient that has a highlight in the middle.  Use
	 * a divider width of 2dp.
	 */
	public static void applyDivider(Context context, ListView view)
	{
		// set the divider width
		int borderwidth = (int) (2 * context.getResources().getDisplayMetrics().density);
		// Both ends are transparent, so the colour shows only in the middle of the
		// divider.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { Color.TRANSPARENT, 0xff00d1d1, Color.TRANSPARENT });
		view.setDivider(gd);
		// 2dp in pixels, truncated: density 1.5 gives 3 px, and 0.75 gives 1.5, cut to 1 px.
		view.setDividerHeight(borderwidth);
	}
}
