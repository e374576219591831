package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer: the settings every chart
 * shares, and the renderers of its series. The app and the chart base class (org.achartengine.a.a)
 * call most members by letters, which they keep:
 * setters a(boolean) apply background colour, b(int) background colour, a(float) chart title
 * text size, b(float) labels text size, c(float) legend text size, b(boolean) show grid,
 * c(boolean) fit legend, c(int) axes colour, d(int) labels colour;
 * getters a(int) series renderer, c() series renderer count, d() background colour,
 * e() apply background colour, h() labels text size, j() show labels, n() show legend,
 * r() legend text size, C() legend height.
 */
public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean applyBackgroundColor = false;
	private int backgroundColor = Color.BLACK;
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private boolean showGrid = false;
	private boolean fitLegend = false;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private final boolean showLabels = true;
	private final boolean showLegend = true;
	private final int legendHeight = 0;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	/** Top, left, bottom and right margins around the chart, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	/** setApplyBackgroundColor */
	public void a(boolean apply) {
		applyBackgroundColor = apply;
	}

	/** setBackgroundColor */
	public void b(int color) {
		backgroundColor = color;
	}

	/** setChartTitleTextSize: the size a chart title would take; the app sets no title. */
	public void a(float size) {
		chartTitleTextSize = size;
	}

	/** setLabelsTextSize */
	public void b(float size) {
		labelsTextSize = size;
	}

	/** setLegendTextSize */
	public void c(float size) {
		legendTextSize = size;
	}

	/** setShowGrid */
	public void b(boolean show) {
		showGrid = show;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	/** setFitLegend: the legend takes the height its entries need. */
	public void c(boolean fit) {
		fitLegend = fit;
	}

	public boolean isFitLegend() {
		return fitLegend;
	}

	/** setAxesColor */
	public void c(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	/** setLabelsColor */
	public void d(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	/** getSeriesRendererAt */
	public SimpleSeriesRenderer a(int index) {
		return seriesRenderers.get(index);
	}

	/** getSeriesRendererCount */
	public int c() {
		return seriesRenderers.size();
	}

	/** getBackgroundColor */
	public int d() {
		return backgroundColor;
	}

	/** isApplyBackgroundColor */
	public boolean e() {
		return applyBackgroundColor;
	}

	/** getLabelsTextSize */
	public float h() {
		return labelsTextSize;
	}

	/** isShowLabels */
	public boolean j() {
		return showLabels;
	}

	/** isShowLegend */
	public boolean n() {
		return showLegend;
	}

	/** getLegendTextSize */
	public float r() {
		return legendTextSize;
	}

	/** getLegendHeight: 0 lets the chart choose. */
	public int C() {
		return legendHeight;
	}

}
