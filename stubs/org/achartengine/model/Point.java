package org.achartengine.model;

/**
 * Stand-in for AChartEngine's org.achartengine.model.Point, a point on the screen. The chart
 * base class (org.achartengine.chart.AbstractChart) names this type only, as the parameter of its
 * hit test.
 */
public class Point {
}
