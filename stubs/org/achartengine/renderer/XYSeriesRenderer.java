package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: how a line series is
 * drawn. a(boolean) is the letter the app calls: whether the area below the line is filled.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private boolean fillBelowLine = false;

	/** Fills the area below the line with the series colour. */
	public void a(boolean fill) {
		fillBelowLine = fill;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

}
