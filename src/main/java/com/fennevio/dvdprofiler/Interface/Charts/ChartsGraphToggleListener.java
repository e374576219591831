/*
 * Saves a chart switch's new state under the fragment's current preference key, then redraws the
 * chart.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.view.View;
import android.widget.CompoundButton;

import com.fennevio.dvdprofiler.util.AppContext;

class ChartsGraphToggleListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{
    final FragmentCharts charts;

    ChartsGraphToggleListener(FragmentCharts frag) { charts = frag; }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Changes made while charts.updatingOptions is set, or on a hidden switch, are ignored, so
        // they neither write the preference nor redraw.
        if (!charts.updatingOptions && view.getVisibility() == View.VISIBLE) {
            AppContext.setPrefBoolean(charts.getPreferenceKey(), checked);
            charts.refreshChart();
        }
    }
}
