/*
 * Flips the filter set's sort direction between ascending and descending, saves the set file, then
 * swaps the button icon to match the new direction.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

import com.fennevio.dvdprofiler.R;

class SortDirectionClickListener implements View.OnClickListener
{
	final FragmentFilterSetTasks fragmentFilterSetTasks;
	/**
	 * Root view that holds the sort direction button; the clicked view passed to onClick is not
	 * used for the lookup.
	 */
	private final View view;

	SortDirectionClickListener(FragmentFilterSetTasks fragmentFilterSetTasks, View view)
	{
		this.fragmentFilterSetTasks = fragmentFilterSetTasks;
		this.view = view;
	}
	
	@Override
	public void onClick(View dialog)
	{
		fragmentFilterSetTasks.filterSet.ascending = !fragmentFilterSetTasks.filterSet.ascending;
		fragmentFilterSetTasks.saveSetFile();
		// The icon is chosen from the flag after the flip, so ascending shows the ascending icon.
		fragmentFilterSetTasks.findImageButton(view, R.id.btnSortAscDesc).setImageResource(fragmentFilterSetTasks.filterSet.ascending ? R.drawable.menu_ascending : R.drawable.menu_descending);
	}
}
