/*
 * Forwards each click to openUserList on the settings fragment it was built with.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class OpenUsersListener implements View.OnClickListener
{
	final FragmentSettings settings;
	OpenUsersListener(FragmentSettings f)
	{
		settings = f;
	}
	
	@Override
	public void onClick(View v) 
	{
		settings.openUserList();
	}
}
