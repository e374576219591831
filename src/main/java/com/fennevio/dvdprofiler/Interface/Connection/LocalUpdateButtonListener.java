/*
 * Click handler for the local update button: while an update is running it asks to confirm
 * cancelling, otherwise it just finishes the activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class LocalUpdateButtonListener implements View.OnClickListener
{
    final FragmentLocalUpdate update;

    LocalUpdateButtonListener(FragmentLocalUpdate anUpdate)
    {
        update = anUpdate;
    }

    @Override
    public void onClick(View aView)
    {
        if (update.updating) update.confirmCancel();
        else update.getActivity().finish();
    }
}
