/*
 * Forwards a click to the list fragment's toggleSelected, which selects or deselects every mature
 * user in the list.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.view.View;

class AutoselectClickListener implements View.OnClickListener
{
    final FragmentUserList list;

    AutoselectClickListener(FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onClick(View v)
    {
        list.toggleSelected();
    }
}
