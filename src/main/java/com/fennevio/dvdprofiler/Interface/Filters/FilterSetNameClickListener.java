/*
 * Click handler for the set-name screen: any tap on the attached view calls the fragment's
 * saveName, which holds all of the saving logic.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

class FilterSetNameClickListener implements View.OnClickListener
{
	final FragmentFilterSetName fragmentFilterSetName;
	FilterSetNameClickListener(FragmentFilterSetName fragmentFilterSetName)
	{
		this.fragmentFilterSetName = fragmentFilterSetName;
	}

	@Override
	public void onClick(View view)
	{
		fragmentFilterSetName.saveName();
	}
}
