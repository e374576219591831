package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: how a line series is
 * drawn, including whether the area below the line is filled.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private boolean fillBelowLine = false;

	/** Fills the area below the line with the series colour. */
	public void setFillBelowLine(boolean fill) {
		fillBelowLine = fill;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

}
