/*
 * Dialog button handler that abandons a running sync: it clears the fragment's updating flag,
 * marks the active database busy, stops syncing and then finishes the hosting activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class CancelSyncDialogListener implements DialogInterface.OnClickListener
{
    final FragmentDPOUpdate fragment;

    CancelSyncDialogListener(FragmentDPOUpdate aFragment)
    {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        fragment.updating = false;

        AppContext.getActiveDatabase().markBusy();
        AppContext.getActiveDatabase().stopSyncing();
        fragment.getActivity().finish();
    }
}
