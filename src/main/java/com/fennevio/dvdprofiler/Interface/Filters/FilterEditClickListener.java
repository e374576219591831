/*
 * Click handler that sends every tap on its view to the edit fragment's openValueSelector, so the
 * fragment decides what the selector shows.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

class FilterEditClickListener implements View.OnClickListener {
	final FragmentFilterEdit fragment;
	FilterEditClickListener(FragmentFilterEdit fragment)			{ this.fragment = fragment; }
	@Override public void onClick(View v)
	{
		fragment.openValueSelector();
	}
}
