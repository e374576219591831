/*
 * Dialog button handler that finishes the activity hosting the given FragmentLocalUpdate; it
 * ignores which dialog and button fired.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class LocalUpdateFinishListener implements DialogInterface.OnClickListener
{
    final FragmentLocalUpdate update;

    LocalUpdateFinishListener(FragmentLocalUpdate anUpdate)
    {
        update = anUpdate;
    }

    @Override
    public void onClick(DialogInterface view, int i)
    {
        update.getActivity().finish();
    }
}
