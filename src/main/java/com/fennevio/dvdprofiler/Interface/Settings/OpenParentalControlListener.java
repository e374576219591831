/*
 * Forwards each click to openParentalControl on the settings fragment it was built with.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class OpenParentalControlListener implements View.OnClickListener
{
	final FragmentSettings settings;
	
	OpenParentalControlListener(FragmentSettings fs)
	{
		settings = fs;
	}
	
	@Override
	public void onClick(View v) 
	{
		settings.openParentalControl();
	}
}
