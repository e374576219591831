/*
 * Click handler that forwards each tap to the filter set tasks fragment's confirmDelete, so
 * nothing is deleted until that fragment's confirmation flow runs.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

class FilterSetTasksOptionTwoClickListener implements View.OnClickListener
{
	final FragmentFilterSetTasks fragmentFilterSetTasks;
	FilterSetTasksOptionTwoClickListener(FragmentFilterSetTasks fragmentFilterSetTasks)
	{
		this.fragmentFilterSetTasks = fragmentFilterSetTasks;
	}

	@Override
	public void onClick(View view)
	{
		fragmentFilterSetTasks.confirmDelete();
	}
}
