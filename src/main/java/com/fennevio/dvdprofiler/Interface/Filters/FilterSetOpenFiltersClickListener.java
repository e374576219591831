/*
 * Opens the filters activity for the current set. It starts an intent that carries the tasks
 * fragment's fileName under the "fileName" extra, and the receiving activity must read it back by
 * that exact key.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.content.Intent;
import android.view.View;

class FilterSetOpenFiltersClickListener implements View.OnClickListener
{
	final FragmentFilterSetTasks fragmentFilterSetTasks;
	FilterSetOpenFiltersClickListener(FragmentFilterSetTasks fragmentFilterSetTasks)
	{
		this.fragmentFilterSetTasks = fragmentFilterSetTasks;
	}

	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(fragmentFilterSetTasks.getActivity(), ActivityFilters.class);
		intent.putExtra("fileName", fragmentFilterSetTasks.fileName);
		fragmentFilterSetTasks.startActivity(intent);
	}
}
