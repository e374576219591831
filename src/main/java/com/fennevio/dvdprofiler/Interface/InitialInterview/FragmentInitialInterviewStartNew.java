/*
 * Screen for starting a new collection, either by signing in through DPO or by keeping a local
 * database. Each choice first stores its connection type on the shared connection object. It then
 * replaces this fragment with the next setup screen and passes the same fixed arguments each time.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.Interface.Connection.FragmentConnectionLocalStorage;
import com.fennevio.dvdprofiler.Interface.Connection.FragmentConnectionName;
import com.fennevio.dvdprofiler.Interface.Connection.FragmentDPOLogin;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentInitialInterviewStartNew extends RootFragment
{
	final void openDpoLogin()
	{
		AppContext.getInstance2().getConnection().connectionType = ConnectionType.ConnectionTypeLocalDPO;
		this.openFragment(new FragmentDPOLogin());
	}
	
	/** Open the local connection setup screen. */
	final void openLocalSetup()
	{
		// Set before picking the next screen, so both local branches run with the local-only type
		// already stored.
		AppContext.getInstance2().getConnection().connectionType = ConnectionType.ConnectionTypeLocalOnly;
		
		// The storage picker appears only when there is a place to choose. If external storage is
		// not mounted and there is no external SD card, setup goes straight to naming the
		// connection. For example, mounted storage with no card still shows the picker.
		if ((!AppContext.isExternalStorageMounted()) && (!AppContext.hasExternalSdCard()))
			this.openFragment(new FragmentConnectionName());
		else
			this.openFragment(new FragmentConnectionLocalStorage());
	}
	
	/** Open a fragment, passing appropriate arguments. */
	private void openFragment(Fragment fragment)
	{
		// Arguments are EntryID -1 for no existing entry, testingOnly and showSavePassword true,
		// and forStartup false; each target screen reads them under these keys.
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

		view = inflater.inflate(R.layout.view_initial_interview_start_new, container, false);
		this.findButtonIn(view, R.id.btnSignIn).setOnClickListener(new StartNewSignInClickListener(this));
		this.findButtonIn(view, R.id.btnLocalDatabase).setOnClickListener(new StartNewLocalDatabaseClickListener(this));
		
		return view;
	}
}
