/*
 * Click handler that forwards each tap to the filter set tasks fragment's showSortOptions, leaving
 * the sort choice logic in that fragment.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

class FilterSetTasksOptionOneClickListener implements View.OnClickListener
{
	final FragmentFilterSetTasks fragmentFilterSetTasks;
	FilterSetTasksOptionOneClickListener(FragmentFilterSetTasks fragmentFilterSetTasks)
	{
		this.fragmentFilterSetTasks = fragmentFilterSetTasks;
	}

	@Override
	public void onClick(View view)
	{
		fragmentFilterSetTasks.showSortOptions();
	}
}
