/*
 * Item-click handler that passes the tapped row position, unchanged, to the filter list fragment's
 * openFilterAt; the clicked view and the row id are not used.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;
import android.widget.AdapterView;

class FilterListItemClickListener implements AdapterView.OnItemClickListener
{
	final FragmentFilterList fragmentFilterList;
	FilterListItemClickListener(FragmentFilterList fragmentFilterList)		{ this.fragmentFilterList = fragmentFilterList; }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long index)
	{
		fragmentFilterList.openFilterAt(position);
	}
}
