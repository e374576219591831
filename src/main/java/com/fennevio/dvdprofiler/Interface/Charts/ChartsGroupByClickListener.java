/*
 * Button listener that asks the charts fragment to show its group-by dialog on each click.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.view.View;

class ChartsGroupByClickListener implements android.view.View.OnClickListener {
    final FragmentCharts charts;

    ChartsGroupByClickListener(FragmentCharts frag) {
        charts = frag;
    }

    @Override
    public void onClick(View btn)
    {
        charts.showGroupByDialog();
    }
}
