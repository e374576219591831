/*
 * Click handler that calls the profile view's openAddToCollection.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileNotesClickListener implements View.OnClickListener
{
	final FragmentProfileView profile;
	ProfileNotesClickListener(FragmentProfileView fpv)
	{
		profile = fpv;
	}

	@Override
	public void onClick(View v)
	{
		profile.openAddToCollection();
	}
}
