/*
 * Dialog button handler that finishes the activity hosting the given FragmentDPOUpdate; it does
 * not look at which dialog or button raised the click.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class DpoUpdateCancelListener implements DialogInterface.OnClickListener
{
    final FragmentDPOUpdate update;

    DpoUpdateCancelListener(FragmentDPOUpdate anUpdate)
    {
        update = anUpdate;
    }

    @Override
    public void onClick(DialogInterface aDialogInterface, int i)
    {
        update.getActivity().finish();
    }
}
