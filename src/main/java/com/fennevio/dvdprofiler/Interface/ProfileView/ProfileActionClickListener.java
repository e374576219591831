/*
 * Click handler that asks the profile view to show its set-review screen.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileActionClickListener implements View.OnClickListener
{
	final FragmentProfileView profile;
	ProfileActionClickListener(FragmentProfileView fpv)
	{
		profile = fpv;
	}

	@Override
	public void onClick(View view)
	{
		profile.showSetReview();
	}
}
