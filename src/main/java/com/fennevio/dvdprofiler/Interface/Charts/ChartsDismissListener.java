package com.fennevio.dvdprofiler.Interface.Charts;

import android.content.DialogInterface;

/**
 * Closes the dialog without changing any chart state.
 */
class ChartsDismissListener implements android.content.DialogInterface.OnClickListener
{
    final FragmentCharts charts;

    ChartsDismissListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onClick(DialogInterface dialog, int pos) { dialog.dismiss(); }
}
