/*
 * Click handler that calls the start fragment's openStartNew, which replaces it with the
 * new-collection screen.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

class StartNewCollectionClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewStart start;
	StartNewCollectionClickListener(FragmentInitialInterviewStart start)		{ this.start = start; }
	
	@Override public void onClick(View v)
		{ start.openStartNew(); }
}
