/*
 * Turns rating filtering on or off in the list fragment and rebuilds its rows; only WatchedBy mode
 * reads the flag while reloading.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.widget.CompoundButton;

class FilterCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final FragmentUserList list;

    FilterCheckListener(final FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        list.filterByRating = isChecked;
        list.reloadUsers();
    }
}
