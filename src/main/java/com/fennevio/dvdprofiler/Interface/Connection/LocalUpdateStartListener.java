/*
 * Click handler that forwards any view click to FragmentLocalUpdate.startUpdate, ignoring which
 * view was clicked.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class LocalUpdateStartListener implements View.OnClickListener
{
    final FragmentLocalUpdate update;

    LocalUpdateStartListener(FragmentLocalUpdate anUpdate)
    {
        update = anUpdate;
    }

    @Override
    public void onClick(View view)
    {
        update.startUpdate();
    }
}
