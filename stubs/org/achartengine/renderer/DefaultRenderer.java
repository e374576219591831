package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer: the settings every chart
 * shares, and the renderers of its series. The app sets them; the charts and the chart base class
 * (org.achartengine.chart.AbstractChart) read them when they draw.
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
	/**
	 * These are fixed in this stub with no setters, whereas AChartEngine's DefaultRenderer has
	 * setShowLabels, setShowLegend and setLegendHeight.
	 */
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

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** The size a chart title would take; the app sets no title. */
	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	/** The legend takes the height its entries need. */
	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public boolean isFitLegend() {
		return fitLegend;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	/** 0 lets the chart choose. */
	public int getLegendHeight() {
		return legendHeight;
	}

}
