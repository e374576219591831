/*
 * Confirms the Wi-Fi choice before its settings open. Connect sets the connection type to local
 * Wi-Fi and replaces this screen with the settings fragment. Cancel pops back to the previous
 * screen. The view also shows a help link that can be tapped.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Interface.Connection.FragmentWiFiSettings;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentInitialInterviewWiFiConfirm extends RootFragment
{
	final void openWiFiSettings()
	{
		// The type is stored on the shared connection before the settings fragment is created, so
		// it is already in place when that screen starts.
		AppContext.getInstance2().getConnection().connectionType = ConnectionType.ConnectionTypeLocalWiFi;
		this.openFragment(new FragmentWiFiSettings());
	}
	
	/** Open a fragment, passing appropriate arguments. */
	private void openFragment(Fragment fragment)
	{
		// Arguments are EntryID -1 for no existing entry, testingOnly and showSavePassword true,
		// and forStartup false, the same set the other interview screens pass.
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

		view = inflater.inflate(R.layout.view_initial_interview_wifi_confirm, container, false);
		this.findButtonIn(view, R.id.btnConnect).setOnClickListener(new WiFiConfirmConnectClickListener(this));
		this.findButtonIn(view, R.id.btnCancel).setOnClickListener(new WiFiConfirmCancelClickListener(this));

		TextView tvHelpLink = (TextView)view.findViewById(R.id.tvHelpLink);
		// The anchor's target and its visible text are separate strings. Html.fromHtml turns the
		// anchor into a link span, but the span reacts to taps only because LinkMovementMethod is
		// set on the next line.
		tvHelpLink.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", "http://www.vendor.example/iPhone/DPConnect.aspx?FS=1", "http://www.vendor.example")));
		tvHelpLink.setMovementMethod(LinkMovementMethod.getInstance());
		// The link colour is set explicitly to AppContext.NAVY_BLUE instead of the default link
		// colour.
		tvHelpLink.setLinkTextColor(AppContext.NAVY_BLUE);
		
		return view;
	}
}
