package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.DialogInterface;

/**
 * On confirmation, reports the disc as removed to the listener and then leaves the edit screen.
 */
class EditDiscConfirmListener implements DialogInterface.OnClickListener
{
	final FragmentEditDisc editDisc;
	EditDiscConfirmListener(FragmentEditDisc fragmentEditDisc)
	{
		editDisc = fragmentEditDisc;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		//The user has confirmed that they want to delete the disc
		editDisc.listener.onDiscRemoved(editDisc.disc);
		editDisc.getFragmentManager().popBackStack();
	}

}
