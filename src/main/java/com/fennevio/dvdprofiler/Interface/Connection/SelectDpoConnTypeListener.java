/*
 * Click handler for picking the DPO connection type: it stores ConnectionTypeLocalDPO on the
 * fragment's connection, clears forceSync2, then opens the DPO introduction.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

import com.fennevio.dvdprofiler.Model.constants.ConnectionType;

class SelectDpoConnTypeListener implements View.OnClickListener
{
    final FragmentSelectConnType selectType;

    SelectDpoConnTypeListener(FragmentSelectConnType aSelectType)
    {
        this.selectType = aSelectType;
    }

    @Override
    public void onClick(View aView)
    {
        selectType.connection.connectionType = ConnectionType.ConnectionTypeLocalDPO;
        // The WiFi type handler in this package does not touch forceSync2; only this choice resets
        // it.
        selectType.connection.forceSync2 = false;
        selectType.openDpoIntro();
    }
}
