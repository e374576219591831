/*
 * Click handler for the connect-to-desktop screen's Wi-Fi button. Each tap calls the fragment's
 * openWiFiConfirm, which replaces the screen with the Wi-Fi confirmation step.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class ConnectToDesktopWiFiClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewConnectToDesktop fragmentInitialInterviewConnectToDesktop;
	ConnectToDesktopWiFiClickListener(FragmentInitialInterviewConnectToDesktop fragmentInitialInterviewConnectToDesktop)
		{ this.fragmentInitialInterviewConnectToDesktop = fragmentInitialInterviewConnectToDesktop; }

	@Override
	public void onClick(View view)
	{
		fragmentInitialInterviewConnectToDesktop.openWiFiConfirm();
	}
}
