/*
 * Click handler that calls the start fragment's openHelpPage, which opens a help page in a
 * browser.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class StartFindOutMoreClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewStart start;
	StartFindOutMoreClickListener(FragmentInitialInterviewStart start)			{ this.start = start; }
	
	@Override
	public void onClick(View v)
		{ start.openHelpPage(); }
}
