/*
 * Handles a pick in the chart category dialog: it sets the data type, updates the option controls,
 * redraws the chart and closes the dialog.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.content.DialogInterface;

class ChartsCategoryDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final FragmentCharts charts;

    ChartsCategoryDialogListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onClick(DialogInterface dialog, int pos)
    {
        // pos indexes ChartCategory.values(), so the dialog must list categories in enum order;
        // position 2 picks ProductionYears.
        charts.setDataType(ChartCategory.values()[pos], true);
        charts.updateOptionControls();
        charts.refreshChart();
        dialog.dismiss();
    }
}
