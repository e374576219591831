/*
 * URL fetch that closes the progress dialog, then passes any response longer than one character to
 * the profile view's showLinks.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

public class ProfileLookupTask extends UrlFetchTask
{
	final FragmentProfileView profile;
	public ProfileLookupTask(FragmentProfileView fpv)
	{
		super(fpv);
		profile = fpv;
	}

	@Override
	protected void dismissProgress(String rv)
	{
		super.dismissProgress(rv);
		if (rv.length() > 1)
		{
			//Process the movie data 
			profile.showLinks(rv, false);
		}
	}
}
