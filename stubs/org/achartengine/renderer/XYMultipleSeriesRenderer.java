package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: the settings of
 * an XY chart on top of DefaultRenderer's. The app and the chart base class call these by
 * letters, which they keep: q(int) margins colour, u(int) x labels colour, a(int, int) y labels
 * colour, e(float) axis title text size, f(float) point size, e(double) bar spacing,
 * a(double)/b(double) x axis min/max, c(double)/d(double) y axis min/max, F() orientation.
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
	private final Orientation orientation = Orientation.HORIZONTAL;

	/** setMarginsColor */
	public void q(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	/** setXLabelsColor */
	public void u(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/** setYLabelsColor for a y scale; this stand-in has one scale, 0. */
	public void a(int scale, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	/** setAxisTitleTextSize: the size axis titles would take; the app sets no axis title. */
	public void e(float size) {
		axisTitleTextSize = size;
	}

	/** setPointSize: the diameter of the marks on a line's points. */
	public void f(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	/** setBarSpacing: the gap between bars, as a share of a bar's width. */
	public void e(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	/** setXAxisMin */
	public void a(double min) {
		xMin = min;
	}

	/** setXAxisMax */
	public void b(double max) {
		xMax = max;
	}

	/** setYAxisMin */
	public void c(double min) {
		yMin = min;
	}

	/** setYAxisMax */
	public void d(double max) {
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

	/** getOrientation */
	public Orientation F() {
		return orientation;
	}

}
