package org.achartengine.model;

/**
 * Stand-in for AChartEngine's org.achartengine.model.SeriesSelection, the series and point under
 * a screen point. The chart base class (org.achartengine.chart.AbstractChart) names this type
 * only, as the result of its hit test, which finds nothing.
 */
public class SeriesSelection {
}
