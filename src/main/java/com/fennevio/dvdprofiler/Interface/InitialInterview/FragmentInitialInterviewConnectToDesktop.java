/*
 * Offers three ways to link to a desktop collection: over Wi-Fi, through a DPO login, or by
 * reading a help page in the browser. Each button gets a small listener that calls back into one
 * of the package-private open methods here. Those methods either replace this fragment through
 * AppContext or start a browser intent.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.Interface.Connection.FragmentDPOLogin;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentInitialInterviewConnectToDesktop extends RootFragment
{
	final void openWiFiConfirm()
	{
		// The Wi-Fi path adds one more confirmation screen first, and that screen sets the
		// connection type.
		AppContext.replaceFragment(this, new FragmentInitialInterviewWiFiConfirm());
	}
	
	final void openDpoLogin()
	{
		// The connection type is stored on the shared connection object before the login fragment
		// is created, so it is already in place when that screen starts.
		AppContext.getInstance2().getConnection().connectionType = ConnectionType.ConnectionTypeLocalDPO;
		this.openFragment(new FragmentDPOLogin());
	}
	
	final void openSyncSetupHelp()
	{
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/dvdpro/iosandroidsyncsetup.aspx"));
		this.startActivity(browser);
	}
	
	/** Open a fragment, passing appropriate arguments. */
	private void openFragment(Fragment fragment)
	{
		// Every fragment opened from here gets the same arguments: EntryID -1 for no existing
		// entry, testingOnly and showSavePassword true, and forStartup false.
		Bundle args = new Bundle();
		args.putInt("EntryID", -1);
		args.putBoolean("testingOnly", true);
		args.putBoolean("showSavePassword", true);
		args.putBoolean("forStartup", false);
		fragment.setArguments(args);

		AppContext.replaceFragment(this, fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;

		view = inflater.inflate(R.layout.view_initial_interview_connect, container, false);
		// Each listener keeps a reference to this fragment and calls back into the matching open
		// method.
		this.findButtonIn(view, R.id.btnWiFi).setOnClickListener(new ConnectToDesktopWiFiClickListener(this));
		this.findButtonIn(view, R.id.btnDPO).setOnClickListener(new ConnectToDesktopDpoClickListener(this));
		this.findButtonIn(view, R.id.btnHelpMeChoose).setOnClickListener(new ConnectToDesktopHelpClickListener(this));

		return view;
	}
}
