/*
 * Click handler that calls openLocalSetup on the new-collection screen, which picks the next local
 * setup step from the storage that is available.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class StartNewLocalDatabaseClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewStartNew startNew;
	StartNewLocalDatabaseClickListener(FragmentInitialInterviewStartNew startNew)		{ this.startNew = startNew; }
	
	@Override public void onClick(View v)
		{ startNew.openLocalSetup(); }
}
