package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: the settings of
 * an XY chart (margins and label colours, axis title and point sizes, bar spacing, axis limits,
 * orientation) on top of DefaultRenderer's.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private int marginsColor = Color.TRANSPARENT;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private float axisTitleTextSize = 12;
	private float pointSize = 3;
	private double barSpacing = 0;
	private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
	/**
	 * This is fixed in this stub with no setter, whereas AChartEngine's XYMultipleSeriesRenderer
	 * has setOrientation.
	 */
	private final Orientation orientation = Orientation.HORIZONTAL;

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/** The colour of a y scale's labels; this stand-in has one scale, 0. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	/** The size axis titles would take; the app sets no axis title. */
	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	/** The diameter of the marks on a line's points. */
	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	/** The gap between bars, as a share of a bar's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	/** The axis limits set, NaN where the chart takes them from the data. */
	public double getXAxisMin() {
		return xMin;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public Orientation getOrientation() {
		return orientation;
	}

}
