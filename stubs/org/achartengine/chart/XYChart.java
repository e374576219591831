package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.NumberFormat;

/**
 * Stand-in for AChartEngine's org.achartengine.chart.XYChart: the frame of a chart on x and y
 * axes (margins, background, grid, axis labels, axes and legend) around the series that a
 * subclass draws. The dataset and renderer are read on every drawing. The legend is drawn by the
 * chart base class, AbstractChart.
 */
public abstract class XYChart extends AbstractChart {

	private static final long serialVersionUID = 1L;

	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;

	// The plot area and the scale of the drawing in progress.
	protected int plotLeft, plotTop, plotRight, plotBottom;
	private double minX, minY, xScale, yScale;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** Draws the series into the plot area, using screenX and screenY. */
	protected abstract void drawSeries(Canvas canvas, Paint paint);

	/** The text of the x label at x. */
	protected abstract String xLabel(double x);

	protected float screenX(double x) {
		return (float) (plotLeft + (x - minX) * xScale);
	}

	protected float screenY(double y) {
		return (float) (plotBottom - (y - minY) * yScale);
	}

	/** The colour of series i: its renderer's, the renderers taken in turn. */
	protected int seriesColor(int index) {
		return renderer.getSeriesRendererCount() == 0 ? Color.BLUE
				: renderer.getSeriesRendererAt(index % renderer.getSeriesRendererCount()).getColor();
	}

	protected SimpleSeriesRenderer seriesRenderer(int index) {
		return index < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(index) : null;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		String[] titles = new String[dataset.getSeriesCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = dataset.getSeriesAt(i).getTitle();

		int[] margins = renderer.getMargins();
		plotLeft = x + margins[1];
		plotTop = y + margins[0];
		plotRight = x + width - margins[3];
		int legendSize = renderer.isFitLegend()
				? drawLegend(canvas, renderer, titles, plotLeft, plotRight, y, width, height, 0, paint, true)
				: getLegendSize(renderer, height / 5, 0);
		plotBottom = y + height - margins[2] - legendSize;

		drawBackground(renderer, canvas, x, y, width, height, paint, true, renderer.getMarginsColor());
		if (plotRight <= plotLeft || plotBottom <= plotTop)
			return;
		drawBackground(renderer, canvas, plotLeft, plotTop, plotRight - plotLeft, plotBottom - plotTop, paint, false, 0);

		setScale();
		drawYLabels(canvas, paint);

		canvas.save();
		canvas.clipRect(plotLeft, plotTop, plotRight, plotBottom);
		drawSeries(canvas, paint);
		canvas.restore();

		drawXLabels(canvas, paint);
		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, paint);
		canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);

		drawLegend(canvas, renderer, titles, plotLeft, plotRight, y, width, height, legendSize, paint, false);
	}

	/** The axis limits the renderer sets; the others from the data, y taking in 0. */
	private void setScale() {
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
		// Starting both y bounds at 0 makes the y range always take in 0, whereas AChartEngine's
		// XYChart takes it from the data alone unless axis limits are set.
		double dataMinY = 0, dataMaxY = 0;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				dataMinX = Math.min(dataMinX, series.getX(k));
				dataMaxX = Math.max(dataMaxX, series.getX(k));
				dataMinY = Math.min(dataMinY, series.getY(k));
				dataMaxY = Math.max(dataMaxY, series.getY(k));
			}
		}
		if (dataMinX > dataMaxX) {
			dataMinX = 0;
			dataMaxX = 1;
		}
		minX = Double.isNaN(renderer.getXAxisMin()) ? dataMinX : renderer.getXAxisMin();
		double maxX = Double.isNaN(renderer.getXAxisMax()) ? dataMaxX : renderer.getXAxisMax();
		minY = Double.isNaN(renderer.getYAxisMin()) ? dataMinY : renderer.getYAxisMin();
		double maxY = Double.isNaN(renderer.getYAxisMax()) ? dataMaxY : renderer.getYAxisMax();
		if (maxX <= minX) {
			// A single x is put in the middle.
			minX -= 1;
			maxX = minX + 2;
		}
		if (maxY <= minY)
			maxY = minY + 1;
		xScale = (plotRight - plotLeft) / (maxX - minX);
		yScale = (plotBottom - plotTop) / (maxY - minY);
	}

	/** About five round steps from the bottom of the y axis to its top, each labelled. */
	private void drawYLabels(Canvas canvas, Paint paint) {
		double maxY = minY + (plotBottom - plotTop) / yScale;
		double rough = (maxY - minY) / 5;
		double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
		double step = rough / magnitude <= 1 ? magnitude : rough / magnitude <= 2 ? 2 * magnitude
				: rough / magnitude <= 5 ? 5 * magnitude : 10 * magnitude;
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setStrokeWidth(1);
		for (double value = Math.ceil(minY / step) * step; value <= maxY + step / 1000; value += step) {
			float sy = screenY(value);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getAxesColor() & 0x40ffffff);
				canvas.drawLine(plotLeft, sy, plotRight, sy, paint);
			}
			paint.setColor(renderer.getYLabelsColor());
			canvas.drawText(format.format(value), plotLeft - 4, sy + renderer.getLabelsTextSize() / 3, paint);
		}
	}

	/** A label under each x of the first series, leaving some out where they would overlap. */
	private void drawXLabels(Canvas canvas, Paint paint) {
		if (dataset.getSeriesCount() == 0)
			return;
		// Labels go only at the first series' x values, whereas AChartEngine spaces about
		// getXLabels() labels evenly along the axis.
		XYSeries series = dataset.getSeriesAt(0);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(renderer.getXLabelsColor());
		float lastEnd = -Float.MAX_VALUE;
		for (int k = 0; k < series.getItemCount(); k++) {
			float sx = screenX(series.getX(k));
			String text = xLabel(series.getX(k));
			float half = paint.measureText(text) / 2;
			if (sx < plotLeft || sx > plotRight || sx - half < lastEnd + 10)
				continue;
			canvas.drawText(text, sx, plotBottom + renderer.getLabelsTextSize() + 4, paint);
			lastEnd = sx + half;
		}
	}

	/** Legend entries start with a square in the series colour. */
	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer seriesRenderer, float x, float y, int seriesIndex, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y - 5, x + 10, y + 5, paint);
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return 10;
	}

}
