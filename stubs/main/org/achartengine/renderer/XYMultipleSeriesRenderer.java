// Replacement for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: only the
// members this app calls, plus the getters the replacement GraphicalView needs to draw.
package org.achartengine.renderer;

import android.graphics.Paint;

/**
 * Settings of an XY chart. Zoom, pan and the axis title size are only stored: the replacement
 * chart neither zooms nor pans, and draws no axis titles.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private float axisTitleTextSize = 12;
    private int xLabels = 5;
    private int marginsColor = NO_COLOR;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean zoomX = true, zoomY = true;
    private boolean panX = true, panY = true;
    private double yAxisMax;
    private boolean maxYSet;

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    /** Sets roughly how many labels the X axis gets; 0 draws none. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** Sets the colour around the plot area; NO_COLOR leaves the margins unpainted. */
    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomX = x;
        zoomY = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    /** Fixes the top of the Y axis; without it the chart uses the largest Y value. */
    public void setYAxisMax(double max) {
        yAxisMax = max;
        maxYSet = true;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public boolean isMaxYSet() {
        return maxYSet;
    }
}
