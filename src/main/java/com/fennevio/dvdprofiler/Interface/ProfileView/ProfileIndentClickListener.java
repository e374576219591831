/*
 * Click handler that opens the cover full screen, but only after the profile view reports that its
 * cover is loaded.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileIndentClickListener implements View.OnClickListener
{
	final FragmentProfileView profile;
	ProfileIndentClickListener(FragmentProfileView profileView)
	{
		profile = profileView;
	}

	@Override
	public void onClick(View v)
	{
		if (profile.coverLoaded)
			profile.openFullscreenImage();
	}
}
