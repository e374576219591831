package com.fennevio.dvdprofiler.Interface.Charts;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.util.AppContext;

class ChartsMultiChoiceListener
    implements android.content.DialogInterface.OnMultiChoiceClickListener
{
    final FragmentCharts charts;

    ChartsMultiChoiceListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onClick(DialogInterface dialog, int pos, boolean checked) {
        // The dialog position indexes the active collection's categories, so the list must be
        // built in that same order.
        CollectionCategory cat = (CollectionCategory)AppContext.getActiveCollection().categories.get(pos);
        // Only the selection flag changes here; the chart is redrawn when Done closes the dialog.
        cat.selected = checked;
    }
}
