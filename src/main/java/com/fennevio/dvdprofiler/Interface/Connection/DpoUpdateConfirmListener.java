/*
 * Dialog button handler that starts a DPO sync: it calls clearBusy on the active database, then
 * startSync with the fragment's currentTask and the list listener stored at construction.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.util.AppContext;

class DpoUpdateConfirmListener implements DialogInterface.OnClickListener
{
    final FragmentDPOUpdate update;
    private final ListChangeListener connection;

    DpoUpdateConfirmListener(FragmentDPOUpdate anUpdate, ListChangeListener aConnection)
    {
        update = anUpdate;
        connection = aConnection;
    }

    @Override
    public void onClick(DialogInterface aDialogInterface, int i)
    {
        // clearBusy runs before startSync, so the sync begins with the busy marker already reset.
        AppContext.getActiveDatabase().clearBusy();
        AppContext.getActiveDatabase().startSync(update.currentTask, connection);
    }
}
