package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Click handler on the profile view that calls chooseLinks on it.
 */
class ProfileRefreshClickListener implements View.OnClickListener
{
	final FragmentProfileView profile;
	ProfileRefreshClickListener(FragmentProfileView fpv)
	{
		profile = fpv;
	}

	@Override
	public void onClick(View v)
	{
		profile.chooseLinks();
	}
}
