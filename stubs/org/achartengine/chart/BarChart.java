/*
 * Each point becomes a bar centred on its x, as wide as the smallest x gap allows less bar
 * spacing; STACKED bars start where the last bar at that x ended, others at 0.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AChartEngine's org.achartengine.chart.BarChart: a bar at each point of each
 * series; stacked, the series at one x are piled up in order.
 */
public class BarChart extends XYChart {

	private static final long serialVersionUID = 1L;

	public enum Type {
		STACKED
	}

	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		this.type = type;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint) {
		float halfWidth = barHalfWidth();
		Map<Double, Double> stackTops = new HashMap<Double, Double>();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			paint.setColor(seriesColor(i));
			for (int k = 0; k < series.getItemCount(); k++) {
				double x = series.getX(k);
				Double base = type == Type.STACKED ? stackTops.get(x) : null;
				double from = base == null ? 0 : base;
				double to = from + series.getY(k);
				stackTops.put(x, to);
				float sx = screenX(x);
				canvas.drawRect(sx - halfWidth, Math.min(screenY(from), screenY(to)), sx + halfWidth,
						Math.max(screenY(from), screenY(to)), paint);
			}
		}
	}

	/** Half of the room between neighbouring x values, less the bar spacing. */
	private float barHalfWidth() {
		double step = Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 1; k < series.getItemCount(); k++) {
				double gap = Math.abs(series.getX(k) - series.getX(k - 1));
				if (gap > 0)
					step = Math.min(step, gap);
			}
		}
		float room = step == Double.MAX_VALUE ? (plotRight - plotLeft) / 2f : Math.abs(screenX(step) - screenX(0));
		return (float) (room / (2 * (1 + renderer.getBarSpacing())));
	}

	@Override
	protected String xLabel(double x) {
		return NumberFormat.getInstance().format(x);
	}

}
