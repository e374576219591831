/*
 * Click handler for picking the WiFi connection type: it stores ConnectionTypeLocalWiFi on the
 * fragment's connection and opens the WiFi introduction, leaving forceSync2 unchanged.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

import com.fennevio.dvdprofiler.Model.constants.ConnectionType;

class SelectWiFiConnTypeListener implements View.OnClickListener
{
    final FragmentSelectConnType selectType;

    SelectWiFiConnTypeListener(FragmentSelectConnType aSelectType)
    {
        selectType = aSelectType;
    }

    @Override
    public void onClick(View aView)
    {
        selectType.connection.connectionType = ConnectionType.ConnectionTypeLocalWiFi;
        selectType.openWiFiIntro();
    }
}
