/*
 * Opens the shared date picker from the loan due-date button; DateSetListener then stores the
 * chosen date as the due date.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.view.View;

class LoanDateClickListener implements View.OnClickListener
{
    final FragmentUserList list;

    LoanDateClickListener(FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onClick(View v)
    {
        list.showDatePicker();
    }
}
