package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's org.achartengine.chart.PieChart: a slice for each value of the
 * series, sized by its share of the total and coloured by the series renderers in turn, with
 * the category's label beside it and a legend below. The labels and the legend are drawn by the
 * chart base class, AbstractChart.
 */
public class PieChart extends AbstractChart {

	private static final long serialVersionUID = 1L;

	private final CategorySeries series;
	private final DefaultRenderer renderer;

	public PieChart(CategorySeries series, DefaultRenderer renderer) {
		this.series = series;
		this.renderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		int count = series.getItemCount();
		String[] titles = new String[count];
		double total = 0;
		for (int i = 0; i < count; i++) {
			titles[i] = series.getCategory(i);
			total += series.getValue(i);
		}

		int[] margins = renderer.getMargins();
		int left = x + margins[1];
		int top = y + margins[0];
		int right = x + width - margins[3];
		int legendSize = renderer.isFitLegend()
				? drawLegend(canvas, renderer, titles, left, right, y, width, height, 0, paint, true)
				: getLegendSize(renderer, height / 5, 0);
		int bottom = y + height - margins[2] - legendSize;

		drawBackground(renderer, canvas, x, y, width, height, paint, false, 0);
		if (total > 0 && right > left && bottom > top) {
			int centerX = (left + right) / 2;
			int centerY = (top + bottom) / 2;
			// AChartEngine also multiplies the radius by the renderer's scale; the stub ignores
			// the scale.
			float radius = Math.min(right - left, bottom - top) * 0.35f;
			RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
			List<RectF> labelRects = new ArrayList<RectF>();
			paint.setTextSize(renderer.getLabelsTextSize());
			float angle = 0;
			for (int i = 0; i < count; i++) {
				float sweep = (float) (series.getValue(i) / total * 360);
				paint.setStyle(Paint.Style.FILL);
				// AChartEngine takes renderer i without wrapping and fails if there are too few
				// renderers.
				paint.setColor(renderer.getSeriesRendererCount() == 0 ? Color.BLUE
						: renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
				canvas.drawArc(oval, angle, sweep, true, paint);
				drawLabel(canvas, series.getCategory(i), renderer, labelRects, centerX, centerY, radius, radius * 1.1f,
						angle, sweep, left, right, renderer.getLabelsColor(), paint);
				angle += sweep;
			}
		}

		drawLegend(canvas, renderer, titles, left, right, y, width, height, legendSize, paint, false);
	}

	/** Legend entries start with a square in the slice colour. */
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
