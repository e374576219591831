/*
 * Negative-button handler for the notes dialog; its onClick does nothing, so cancelling leaves the
 * fragment's stored notes as they were.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final FragmentUserList list;

    CancelClickListener(FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
