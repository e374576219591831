/*
 * Applies the sort order picked in a list dialog to the filter set, saves the set file, relabels
 * the sort button with the new order, and closes the dialog.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class SortOrderDialogListener implements DialogInterface.OnClickListener
{
	final FragmentFilterSetTasks fragmentFilterSetTasks;
	SortOrderDialogListener(FragmentFilterSetTasks fragmentFilterSetTasks)
	{
		this.fragmentFilterSetTasks = fragmentFilterSetTasks;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int option)
	{
		// The option index maps straight onto SortOrder.values(), so the dialog must list the
		// orders in enum declaration order; for example, option 2 picks the third constant.
		fragmentFilterSetTasks.filterSet.sortBy = SortOrder.values()[option];
		fragmentFilterSetTasks.saveSetFile();
		fragmentFilterSetTasks.findButton(R.id.btnSort).setText(String.format(AppContext.getString2(R.string.sort_s), CollectionCategory.getSortLabel(fragmentFilterSetTasks.filterSet.sortBy)));
		dialog.dismiss();
	}
}
