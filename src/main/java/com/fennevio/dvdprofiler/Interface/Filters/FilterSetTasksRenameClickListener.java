/*
 * Click handler that forwards each tap to the filter set tasks fragment's renameSet, which holds
 * all of the renaming logic for the set.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

class FilterSetTasksRenameClickListener implements View.OnClickListener
{
	final FragmentFilterSetTasks fragmentFilterSetTasks;
	FilterSetTasksRenameClickListener(FragmentFilterSetTasks fragmentFilterSetTasks)
	{
		this.fragmentFilterSetTasks = fragmentFilterSetTasks;
	}

	@Override
	public void onClick(View view)
	{
		fragmentFilterSetTasks.renameSet();
	}
}
