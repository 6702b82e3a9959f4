// Replacement for AChartEngine's org.achartengine.ChartFactory: only the members this app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Makes chart views. */
public class ChartFactory {
    private ChartFactory() {
    }

    /** A view drawing every series of the dataset as a line, series i with series renderer i. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        // Unlike AChartEngine, a dataset and renderer with different series counts are accepted
        // here.
        if (dataset == null || renderer == null)
            throw new IllegalArgumentException("Dataset and renderer must not be null");
        return new GraphicalView(context, dataset, renderer);
    }
}
