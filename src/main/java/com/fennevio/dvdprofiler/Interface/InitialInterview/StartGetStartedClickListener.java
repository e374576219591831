/*
 * Switches the start screen from its start panel to the second panel inside the stored root view.
 * It also records the switch on the fragment, so a rebuilt view shows the same panel.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.view.View;

import com.fennevio.dvdprofiler.R;

class StartGetStartedClickListener implements View.OnClickListener
{
	final FragmentInitialInterviewStart start;
	/**
	 * The fragment's root view, which holds both panels; the clicked button passed to onClick is
	 * not used.
	 */
	private final View view;

	StartGetStartedClickListener(FragmentInitialInterviewStart start, View view)
	{ 
		this.start = start;
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		start.findChildView(view, R.id.pnlStart).setVisibility(View.GONE);
		start.findChildView(view, R.id.pnlUsePC).setVisibility(View.VISIBLE);
		start.isStartPanelShown = false;
	}
}
