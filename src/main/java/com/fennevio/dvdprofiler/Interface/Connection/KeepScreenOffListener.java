/*
 * Dialog button handler that stops keeping the fragment's view awake and then stops the active
 * database's syncing, leaving the activity open.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class KeepScreenOffListener implements DialogInterface.OnClickListener
{
    final FragmentDPOUpdate fragment;

    KeepScreenOffListener(FragmentDPOUpdate aFragment)
    {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        fragment.getView().setKeepScreenOn(false);
        AppContext.getActiveDatabase().stopSyncing();
    }
}
