/*
 * Connect handler that calls the confirmation fragment's openWiFiSettings, which sets the Wi-Fi
 * connection type and opens the settings screen.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class WiFiConfirmConnectClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewWiFiConfirm confirm;
	WiFiConfirmConnectClickListener(FragmentInitialInterviewWiFiConfirm confirm)		{ this.confirm = confirm; }

	@Override
	public void onClick(View view)
	{
		confirm.openWiFiSettings();
	}
}
