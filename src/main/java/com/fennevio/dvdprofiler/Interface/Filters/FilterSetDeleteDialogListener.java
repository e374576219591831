/*
 * Dialog button handler that deletes the filter set file named by the tasks fragment's fileName,
 * posts event 3 with no payload to that fragment, then pops the back stack to leave the screen.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.content.DialogInterface;

import java.io.File;

class FilterSetDeleteDialogListener implements DialogInterface.OnClickListener
{
	final FragmentFilterSetTasks fragmentFilterSetTasks;
	FilterSetDeleteDialogListener(FragmentFilterSetTasks fragmentFilterSetTasks)
	{
		this.fragmentFilterSetTasks = fragmentFilterSetTasks;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int option)
	{
		File file = new File(fragmentFilterSetTasks.fileName);
		file.delete();
		
		fragmentFilterSetTasks.postEvent(3, null);
		fragmentFilterSetTasks.getFragmentManager().popBackStack();
	}
}
