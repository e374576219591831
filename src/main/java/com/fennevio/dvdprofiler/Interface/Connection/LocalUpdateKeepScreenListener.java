/*
 * Dialog handler that lets the local update view's screen turn off again and calls stopSyncing on
 * the active database; unlike the exit handler, it leaves the activity open and the updating flag
 * as it was.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class LocalUpdateKeepScreenListener implements DialogInterface.OnClickListener
{
    final FragmentLocalUpdate update;

    LocalUpdateKeepScreenListener(FragmentLocalUpdate anUpdate)
    {
        update = anUpdate;
    }

    @Override
    public void onClick(DialogInterface aDialogInterface, int i)
    {
        update.getView().setKeepScreenOn(false);
        AppContext.getActiveDatabase().stopSyncing();
    }
}
