/*
 * Passes a tapped row's position to the list fragment's onItemClicked, which edits, picks or
 * toggles that user depending on the mode.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener
{
    final FragmentUserList list;

    ItemClickListener(FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        list.onItemClicked(position);
    }
}
