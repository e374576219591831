/*
 * Click handler for the connect-to-desktop screen's help-me-choose button. Each tap calls the
 * fragment's openSyncSetupHelp, which opens the setup help page in a browser.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class ConnectToDesktopHelpClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewConnectToDesktop fragmentInitialInterviewConnectToDesktop;
	ConnectToDesktopHelpClickListener(FragmentInitialInterviewConnectToDesktop fragmentInitialInterviewConnectToDesktop)
		{ this.fragmentInitialInterviewConnectToDesktop = fragmentInitialInterviewConnectToDesktop; }

	@Override
	public void onClick(View view)
	{
		fragmentInitialInterviewConnectToDesktop.openSyncSetupHelp();
	}
}
