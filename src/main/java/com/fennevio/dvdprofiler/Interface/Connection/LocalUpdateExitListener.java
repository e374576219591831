/*
 * Dialog handler that abandons a local update: it clears the fragment's updating flag, calls
 * markBusy and then stopSyncing on the active database, and finally finishes the hosting activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class LocalUpdateExitListener implements DialogInterface.OnClickListener
{
    final FragmentLocalUpdate update;

    LocalUpdateExitListener(FragmentLocalUpdate anUpdate)
    {
        update = anUpdate;
    }

    @Override
    public void onClick(DialogInterface aDialogInterface, int i)
    {
        update.updating = false;
        AppContext.getActiveDatabase().markBusy();
        AppContext.getActiveDatabase().stopSyncing();
        update.getActivity().finish();
    }
}
