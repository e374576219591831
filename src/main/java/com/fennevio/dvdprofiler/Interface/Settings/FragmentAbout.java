/*
 * About screen: shows the version name and build number, wires the support, desktop info and
 * license buttons to listeners that each open a fixed web page through openUrl, and sets the
 * activity title.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentAbout extends RootFragment {

  @Override
  public View onCreateView(
    LayoutInflater layoutinflater,
    ViewGroup viewgroup,
    Bundle bundle)
  {
    // Inflates the layout, then fills the version line from the pattern with the version and build
    // labels; for version name 2.1 and code 45 it reads like Version 2.1, Build 45.
    View view = layoutinflater.inflate(com.fennevio.dvdprofiler.R.layout.view_about, viewgroup, false);
    ((TextView)view.findViewById(com.fennevio.dvdprofiler.R.id.txtVersion)).setText(String.format("%s %s, %s %d", new Object[] {
      AppContext.getString2(com.fennevio.dvdprofiler.R.string.version), AppContext.getVersionName(), AppContext.getString2(com.fennevio.dvdprofiler.R.string.build), Integer.valueOf(AppContext.getVersionCode())
    }));
    ((Button)view.findViewById(com.fennevio.dvdprofiler.R.id.btnSupport)).setOnClickListener(new SupportLinkListener(this));
    ((Button)view.findViewById(com.fennevio.dvdprofiler.R.id.btnDVDProWin)).setOnClickListener(new DesktopInfoLinkListener(this));
    ((Button)view.findViewById(com.fennevio.dvdprofiler.R.id.btnLicense)).setOnClickListener(new LicenseLinkListener(this));
    getActivity().setTitle(com.fennevio.dvdprofiler.R.string.app_name);
    return view;
  }

  /**
   * Hands the address to whatever app handles ACTION_VIEW; the three link listeners call this with
   * fixed addresses.
   */
  protected void openUrl(String s) {
    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s)));
  }
}
