// Replacement for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: only the members this
// app calls (the constructor; setColor comes from SimpleSeriesRenderer).
package org.achartengine.renderer;

/** The renderer of one series of an XY chart; the series is drawn as a polyline. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
