/*
 * Click handler that calls the start fragment's openConnectToDesktop, which replaces it with the
 * connect-to-desktop screen.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class StartConnectToDesktopClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewStart start;
	StartConnectToDesktopClickListener(FragmentInitialInterviewStart start)		{ this.start = start; }
	
	@Override public void onClick(View v)
		{ start.openConnectToDesktop(); }
}
