/*
 * Button listener that asks the charts fragment to show its data type dialog when clicked.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.view.View;

class ChartsDataTypeClickListener implements android.view.View.OnClickListener
{
    final FragmentCharts charts;

    ChartsDataTypeClickListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onClick(View btn) { charts.showDataTypeDialog(); }
}
