/*
 * URL fetch that treats a response longer than one character as a YouTube video id and opens that
 * video. Otherwise it opens a YouTube trailer search for the profile's title.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.Intent;
import android.net.Uri;

import com.fennevio.dvdprofiler.util.AppContext;

public class TrailerLaunchTask extends UrlFetchTask
{
	final FragmentProfileView profile;
	public TrailerLaunchTask(FragmentProfileView fpv)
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
			String server = "http://www.youtube.com/watch?v=%s";
			String url;
			url = String.format(server, rv);
			AppContext.logMessage(url);
			//Launch the default browser using this URL
			profile.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else
		{
			//Try searching for the title on YouTube
			String server = "http://www.youtube.com/results?q=movie+official+trailer+%s";
			// The title is URL-encoded so that spaces and symbols survive in the query.
			profile.openWebPage(String.format(server, Uri.encode(profile.dvd.title)));
		}
	}
}
