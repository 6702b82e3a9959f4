// Replacement for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer: only the members
// this app calls, plus getColor for drawing.
package org.achartengine.renderer;

import android.graphics.Color;

/** How one series is drawn: here only its colour. */
public class SimpleSeriesRenderer {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
