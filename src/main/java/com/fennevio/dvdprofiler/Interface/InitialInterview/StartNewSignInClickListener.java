/*
 * Click handler that calls openDpoLogin on the new-collection screen, which sets the DPO
 * connection type and opens the login screen.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class StartNewSignInClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewStartNew startNew;
	StartNewSignInClickListener(FragmentInitialInterviewStartNew startNew)			{ this.startNew = startNew; }

	@Override public void onClick(View v)
		{ startNew.openDpoLogin(); }
}
