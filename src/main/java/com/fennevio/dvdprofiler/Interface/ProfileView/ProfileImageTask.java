/*
 * Background task that hands its result, the cover image bytes, to the profile view to save. Any
 * exception from saving is caught and not reported.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import com.fennevio.dvdprofiler.util.BackgroundTask;

public class ProfileImageTask extends BackgroundTask
{
	final FragmentProfileView profile;
	public ProfileImageTask(FragmentProfileView fpv)
	{
		profile = fpv;
	}
	
	protected void showImage(byte[] imageData)
	{
		try 
		{
			profile.saveCoverImage(imageData);
		} 
		catch (Exception e)
		{
		}
	}

    @Override
    protected void onPostExecute(Object r)
    {
   		showImage((byte[])r);
    }
}
