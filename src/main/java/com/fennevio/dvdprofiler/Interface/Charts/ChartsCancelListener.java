/*
 * Cancel listener tied to a FragmentCharts; cancelling runs no code, so the chart stays unchanged.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.content.DialogInterface;

class ChartsCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final FragmentCharts charts;

    ChartsCancelListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onCancel(DialogInterface dialog) {}
}
