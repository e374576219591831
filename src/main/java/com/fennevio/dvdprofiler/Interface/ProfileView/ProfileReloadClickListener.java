package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Full cast button handler: shows the profile's cast list.
 */
class ProfileReloadClickListener implements View.OnClickListener
{
	final FragmentProfileView profile;
	ProfileReloadClickListener(FragmentProfileView fpv)
	{
		profile = fpv;
	}

	@Override
	public void onClick(View v)
	{
		profile.showCredits(true);
	}
}
