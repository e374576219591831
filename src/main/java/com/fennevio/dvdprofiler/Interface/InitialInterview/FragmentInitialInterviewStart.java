/*
 * First interview screen, with a start panel and a second panel reached through the get-started
 * button. isStartPanelShown records which panel is up, so a rebuilt view, such as after returning
 * from the back stack, shows the same one. The other buttons replace this fragment with the
 * new-collection or connect-to-desktop screens, or open a help page in the browser.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentInitialInterviewStart extends RootFragment
{
	/**
	 * Starts true; only StartGetStartedClickListener sets it to false, and nothing shown here sets
	 * it back.
	 */
	boolean isStartPanelShown = true;
	
	final void openStartNew()
	{
		AppContext.replaceFragment(this, new FragmentInitialInterviewStartNew());
	}
	
	final void openConnectToDesktop()
	{
		AppContext.replaceFragment(this, new FragmentInitialInterviewConnectToDesktop());
	}
	
	final void openHelpPage()
	{
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iPhone/DBTypes.aspx"));
		this.startActivity(browser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;

		view = inflater.inflate(R.layout.view_initial_interview, container, false);
		// This listener receives the inflated root view so it can toggle the two panels inside it.
		this.findButtonIn(view, R.id.btnGetStarted).setOnClickListener(new StartGetStartedClickListener(this, view));
		this.findButtonIn(view, R.id.btnStartNewCollection).setOnClickListener(new StartNewCollectionClickListener(this));
		this.findButtonIn(view, R.id.btnConnectToDesktop).setOnClickListener(new StartConnectToDesktopClickListener(this));
		this.findButtonIn(view, R.id.btnFindOutMore).setOnClickListener(new StartFindOutMoreClickListener(this));

		// Both panels are set each time, because the inflated layout does not know which panel was
		// last shown.
		if (isStartPanelShown)
		{
			findChildView(view, R.id.pnlStart).setVisibility(View.VISIBLE);
			findChildView(view, R.id.pnlUsePC).setVisibility(View.GONE);
		}
		else
		{
			findChildView(view, R.id.pnlStart).setVisibility(View.GONE);
			findChildView(view, R.id.pnlUsePC).setVisibility(View.VISIBLE);
		}
		
		return view;
	}
}
