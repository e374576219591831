/*
 * Forwards a tapped row in the filter set list to the fragment's onSetClicked, passing the
 * AdapterView and the row position; the clicked view and the row id are dropped.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;
import android.widget.AdapterView;

class FilterSetListItemClickListener implements AdapterView.OnItemClickListener
{
	final FragmentFilterSetList fragmentFilterSetList;
	FilterSetListItemClickListener(FragmentFilterSetList fragmentFilterSetList)
	{
		this.fragmentFilterSetList = fragmentFilterSetList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long index)
	{
		fragmentFilterSetList.onSetClicked(parent, position);
	}
}
