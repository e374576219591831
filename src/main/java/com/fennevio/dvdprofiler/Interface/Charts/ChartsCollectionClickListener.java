/*
 * Button listener that asks the charts fragment to show its collection dialog when clicked.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.view.View;

class ChartsCollectionClickListener implements android.view.View.OnClickListener
{
    final FragmentCharts charts;

    ChartsCollectionClickListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onClick(View btn) { charts.showCollectionDialog(); }
}
