/*
 * Opens the list fragment's date picker on click; the picker starts at the fragment's currently
 * selected date.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.view.View;

class DateClickListener implements View.OnClickListener
{
    final FragmentUserList list;

    DateClickListener(FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onClick(View v)
    {
        list.showDatePicker();
    }
}
