/*
 * Handles a choice in a chart option dialog: it stores the choice, updates the controls, redraws
 * the chart and closes the dialog.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class ChartsOptionDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final FragmentCharts charts;

    ChartsOptionDialogListener(FragmentCharts frag) { charts = frag; }

    // called when an option is selected
    @Override
    public void onClick(DialogInterface dialog, int pos)
    {
        // The chosen index itself is saved as an int under the current preference key, so choosing
        // the third row stores 2.
        AppContext.setPrefInt(charts.getPreferenceKey(), pos);
        charts.updateOptionControls();
        charts.refreshChart();
        dialog.dismiss();
    }
}
