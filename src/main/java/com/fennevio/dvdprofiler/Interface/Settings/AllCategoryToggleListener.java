/*
 * Saves the ShowAllCategory preference from the toggle's checked state on each click, then asks
 * AppContext to refresh the navigation menu so the setting shows at once.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class AllCategoryToggleListener implements View.OnClickListener
{
    final FragmentSettings settings;
    AllCategoryToggleListener(FragmentSettings vs)
    {
        settings = vs;
    }

    @Override
    public void onClick(View v)
    {
        AppContext.setPrefBoolean("ShowAllCategory", ((ToggleButton)v).isChecked());
        AppContext.refreshNavMenu();
    }
}
