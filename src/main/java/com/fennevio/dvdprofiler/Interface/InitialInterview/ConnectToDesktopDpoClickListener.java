/*
 * Click handler for the connect-to-desktop screen's DPO button. Each tap calls the fragment's
 * openDpoLogin, which sets the connection type and then opens the login screen.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class ConnectToDesktopDpoClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewConnectToDesktop fragmentInitialInterviewConnectToDesktop;
	ConnectToDesktopDpoClickListener(FragmentInitialInterviewConnectToDesktop fragmentInitialInterviewConnectToDesktop)
		{ this.fragmentInitialInterviewConnectToDesktop = fragmentInitialInterviewConnectToDesktop; }

	@Override
	public void onClick(View view)
	{
		fragmentInitialInterviewConnectToDesktop.openDpoLogin();
	}
}
