package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer: how one series (or
 * one pie slice) is drawn.
 */
public class SimpleSeriesRenderer {

	private int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	/** The series colour. */
	public int getColor() {
		return color;
	}

}
