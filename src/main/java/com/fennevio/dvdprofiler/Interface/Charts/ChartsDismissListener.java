package com.fennevio.dvdprofiler.Interface.Charts;

import android.content.DialogInterface;

/**
 * Redraws the chart for the categories now chosen and closes the dialog.
 */
class ChartsDismissListener implements android.content.DialogInterface.OnClickListener
{
    final FragmentCharts charts;

    ChartsDismissListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onClick(DialogInterface dialog, int pos) { charts.refreshChart(); dialog.dismiss(); }
}
