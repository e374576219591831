/*
 * Button listener that makes the charts fragment toggle its chart type on each click.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.view.View;

class ChartsChartTypeClickListener implements android.view.View.OnClickListener
{
    final FragmentCharts charts;

    ChartsChartTypeClickListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onClick(View btn) { charts.toggleChartType(); }
}
