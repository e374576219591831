/*
 * Click handler that asks the FragmentSelectConnType it was built with to open the database-types
 * help through openDbTypesHelp.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class SelectConnTypeOpenListener implements View.OnClickListener
{
    final FragmentSelectConnType selectType;

    SelectConnTypeOpenListener(FragmentSelectConnType aSelectType)
    {
        this.selectType = aSelectType;
    }

    @Override
    public void onClick(View aView)
    {
        selectType.openDbTypesHelp();
    }
}
