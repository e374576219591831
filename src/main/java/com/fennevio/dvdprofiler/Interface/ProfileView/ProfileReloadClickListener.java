package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Reload button handler that calls fetchUrl on the profile with true.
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
		profile.fetchUrl(true);
	}
}
