package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Delete button handler that asks for confirmation before removing the disc.
 */
class EditDiscClickListener implements View.OnClickListener
{
	final FragmentEditDisc editDisc;
	EditDiscClickListener(FragmentEditDisc ed)
	{
		editDisc = ed;
	}

	@Override
	public void onClick(View v)
	{
		//Prompt to make sure that the user wants to delete the disc
		editDisc.confirmDelete();
	}
}
