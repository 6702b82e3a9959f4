// Replacement for AChartEngine's org.achartengine.GraphicalView: only the members this app calls.
// It draws a plain line chart itself.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A line chart view. It reads the dataset and renderer on every draw, so changes to them show
 * after repaint(). X runs from the smallest to the largest X of all series; Y runs from 0 (or
 * the smallest Y, if below 0) to the renderer's Y axis max if set, else to the largest Y.
 */
public class GraphicalView extends View {
    private static final int LABELS_COLOR = Color.LTGRAY;
    private static final int Y_LABELS = 5;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float lineWidth;

    /**
     * AChartEngine's GraphicalView is built from a chart object. This one takes the dataset and
     * renderer directly.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        lineWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    /** Redraws the chart; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYSeries[] series = dataset.getSeries();
        int w = getWidth(), h = getHeight();

        // Only the renderer's Y axis max is read here. The renderer's X min and max and its Y min
        // are ignored, whereas AChartEngine's line chart uses any of them that are set.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
        for (XYSeries s : series) {
            if (s.getItemCount() == 0)
                continue;
            minX = Math.min(minX, s.getMinX());
            maxX = Math.max(maxX, s.getMaxX());
            minY = Math.min(minY, s.getMinY());
            maxY = Math.max(maxY, s.getMaxY());
        }
        if (minX > maxX)
            minX = maxX = 0;
        if (maxX <= minX)
            maxX = minX + 1;
        if (renderer.isMaxYSet())
            maxY = renderer.getYAxisMax();
        if (maxY <= minY)
            maxY = minY + 1;

        // Y labels, to size the left margin
        float labelSize = renderer.getLabelsTextSize(), gap = labelSize / 2;
        paint.setTextSize(labelSize);
        String[] yLabels = new String[Y_LABELS + 1];
        float yLabelWidth = 0;
        for (int i = 0; i <= Y_LABELS; i++) {
            yLabels[i] = format(minY + (maxY - minY) * i / Y_LABELS);
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }
        Paint.Align align = renderer.getYLabelsAlign();

        // Plot area
        String title = renderer.getChartTitle();
        float titleSize = renderer.getChartTitleTextSize();
        float left = getPaddingLeft() + gap + (align == Paint.Align.LEFT ? 0 : yLabelWidth + gap);
        float right = w - getPaddingRight() - gap;
        float top = getPaddingTop() + (title == null || title.length() == 0 ? gap : titleSize * 1.5f);
        float legendHeight = renderer.isShowLegend() ? legend(canvas, series, left, right, 0, false) : 0;
        float legendTop = h - getPaddingBottom() - legendHeight;
        float bottom = legendTop - (renderer.getXLabels() > 0 ? labelSize * 1.5f : gap);
        if (right <= left || bottom <= top)
            return;

        // Background and margins
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor())
            canvas.drawColor(renderer.getBackgroundColor());
        if (renderer.getMarginsColor() != DefaultRenderer.NO_COLOR) {
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(0, 0, w, top, paint);
            canvas.drawRect(0, bottom, w, h, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, w, bottom, paint);
        }

        // Title and labels
        paint.setColor(LABELS_COLOR);
        if (title != null && title.length() > 0) {
            paint.setTextSize(titleSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, (left + right) / 2, getPaddingTop() + titleSize * 1.1f, paint);
        }
        paint.setTextSize(labelSize);
        paint.setTextAlign(align);
        float yLabelX = align == Paint.Align.LEFT ? left + gap
                : align == Paint.Align.RIGHT ? left - gap : left - gap - yLabelWidth / 2;
        for (int i = 0; i <= Y_LABELS; i++)
            canvas.drawText(yLabels[i], yLabelX, bottom - (bottom - top) * i / Y_LABELS + labelSize / 3, paint);
        int xLabels = renderer.getXLabels();
        paint.setTextAlign(Paint.Align.CENTER);
        if (xLabels > 0)
            for (int i = 0; i <= xLabels; i++)
                canvas.drawText(format(minX + (maxX - minX) * i / xLabels), left + (right - left) * i / xLabels,
                        bottom + labelSize * 1.2f, paint);

        // Axes
        paint.setColor(renderer.getAxesColor());
        paint.setStrokeWidth(0);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // Series
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStyle(Paint.Style.STROKE);
        // The line width is fixed at 2 dp here, where AChartEngine takes it from each series
        // renderer. Point styles are not drawn either.
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (int i = 0; i < series.length; i++) {
            int n = series[i].getItemCount();
            if (n == 0)
                continue;
            path.reset();
            for (int j = 0; j < n; j++) {
                float x = (float) (left + (series[i].getX(j) - minX) / (maxX - minX) * (right - left));
                float y = (float) (bottom - (series[i].getY(j) - minY) / (maxY - minY) * (bottom - top));
                if (j == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            if (n == 1)
                path.rLineTo(0, 0);
            paint.setColor(colorOf(i));
            canvas.drawPath(path, paint);
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);

        if (renderer.isShowLegend())
            legend(canvas, series, left, right, legendTop, true);
    }

    /**
     * Lays the legend out in rows, from the top edge y, between left and right; draws it only if
     * draw is set. Returns its height.
     */
    private float legend(Canvas canvas, XYSeries[] series, float left, float right, float y, boolean draw) {
        float size = renderer.getLegendTextSize(), line = size * 1.5f, rowHeight = size * 1.4f;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeWidth(lineWidth);
        float x = left;
        int rows = series.length > 0 ? 1 : 0;
        for (int i = 0; i < series.length; i++) {
            String title = series[i].getTitle() == null ? "" : series[i].getTitle();
            float width = line + size / 2 + paint.measureText(title);
            if (x > left && x + width > right) {
                x = left;
                rows++;
            }
            if (draw) {
                float base = y + rows * rowHeight - size * 0.3f;
                paint.setColor(colorOf(i));
                canvas.drawLine(x, base - size / 3, x + line, base - size / 3, paint);
                paint.setColor(LABELS_COLOR);
                canvas.drawText(title, x + line + size / 2, base, paint);
            }
            x += width + size;
        }
        return rows == 0 ? 0 : rows * rowHeight + size / 2;
    }

    /**
     * A series without a series renderer is drawn blue here. AChartEngine instead rejects a
     * renderer that has fewer series renderers than the dataset has series.
     */
    private int colorOf(int seriesIndex) {
        return seriesIndex < renderer.getSeriesRendererCount()
                ? renderer.getSeriesRendererAt(seriesIndex).getColor() : Color.BLUE;
    }

    /** A label value: rounded to two decimals, or to a whole number if it is whole or large. */
    private static String format(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        if (rounded == Math.rint(rounded) || Math.abs(value) >= 1000)
            return Long.toString(Math.round(value));
        return Double.toString(rounded);
    }
}
