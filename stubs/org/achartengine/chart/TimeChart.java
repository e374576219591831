/*
 * Draws each series as a 2-pixel line with a dot at each point, after filling down to the plot
 * bottom at half opacity if its renderer asks; x labels show the millisecond x as a date.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for AChartEngine's org.achartengine.chart.TimeChart: each series as a line through
 * its points, whose x values are dates labelled in the given date format, filled below where
 * the series renderer asks for it (an area chart).
 */
public class TimeChart extends XYChart {

	private static final long serialVersionUID = 1L;

	private final String dateFormat;

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat) {
		super(dataset, renderer);
		this.dateFormat = dateFormat;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint) {
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			int count = series.getItemCount();
			if (count == 0)
				continue;
			float[] points = new float[count * 2];
			for (int k = 0; k < count; k++) {
				points[2 * k] = screenX(series.getX(k));
				points[2 * k + 1] = screenY(series.getY(k));
			}
			int color = seriesColor(i);
			SimpleSeriesRenderer seriesRenderer = seriesRenderer(i);
			if (seriesRenderer instanceof XYSeriesRenderer && ((XYSeriesRenderer) seriesRenderer).isFillBelowLine()) {
				Path area = new Path();
				area.moveTo(points[0], plotBottom);
				for (int k = 0; k < count; k++)
					area.lineTo(points[2 * k], points[2 * k + 1]);
				area.lineTo(points[2 * count - 2], plotBottom);
				area.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor((color & 0x00ffffff) | 0x80000000);
				canvas.drawPath(area, paint);
			}
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			drawPath(canvas, points, paint, false);
			paint.setStyle(Paint.Style.FILL);
			for (int k = 0; k < count; k++)
				canvas.drawCircle(points[2 * k], points[2 * k + 1], renderer.getPointSize() / 2, paint);
		}
	}

	@Override
	protected String xLabel(double x) {
		return new SimpleDateFormat(dateFormat).format(new Date((long) x));
	}

}
