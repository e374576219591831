/*
 * Parental control settings: one toggle enables it now and one enables it at startup, and both
 * lead to a password request. On a local Wi-Fi database the password is asked for in a dialog; for
 * other connection types the asking toggle is switched on and a login screen is started. onResume
 * copies stored state into the toggles while the refreshing flag is raised.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennevio.dvdprofiler.Interface.Connection.ActivityDPOLogin;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentSettingsParentalControl extends RootFragment {

  public FragmentSettingsParentalControl()
  {
    refreshing = false;
  }

  /**
   * flag true means the startup toggle asked and false the enable toggle; it is passed on to the
   * dialog's listeners or to the login screen so the answer reaches the right setting.
   */
  private void requestParentalControlPassword(boolean flag)
  {
    if (AppContext.getActiveDatabase().connectionType.equals(ConnectionType.ConnectionTypeLocalWiFi))
    {
      EditText edittext = new EditText(getActivity());
      // 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), so the typed
      // password is masked.
      edittext.setInputType(129);
      (new AlertDialog.Builder(getActivity())).setTitle(com.fennevio.dvdprofiler.R.string.parental_control).setMessage(com.fennevio.dvdprofiler.R.string.please_enter_the_parental_control_password_set_in_dvd_profiler_for_windows_).setView(edittext).setPositiveButton(com.fennevio.dvdprofiler.R.string.ok, new ParentalPasswordConfirmListener(this, edittext, flag)).setNegativeButton(com.fennevio.dvdprofiler.R.string.cancel, new ParentalPasswordCancelListener(this, flag)).show();
    } else
    {
      // Switches on the toggle that asked before starting the login screen.
      if (flag)
        findToggleButton(com.fennevio.dvdprofiler.R.id.tbtnEnableAtStartup).setChecked(true);
      else
        findToggleButton(com.fennevio.dvdprofiler.R.id.tbtnEnable).setChecked(true);
      ActivityDPOLogin.startLogin(getActivity(), flag);
    }
  }

  final void enableParentalControl() {
    requestParentalControlPassword(false);
  }

  /**
   * The password is only requested when AppContext reports enabledAtStart; otherwise
   * PCEnableAtStart is stored as false with no prompt.
   */
  final void enableAtStartupIfLicensed()
  {
    if (AppContext.getInstance2().enabledAtStart)
      requestParentalControlPassword(true);
    else
      AppContext.setPrefBoolean("PCEnableAtStart", false);
  }

  @Override
  public View onCreateView(
    LayoutInflater layoutinflater,
    ViewGroup viewgroup,
    Bundle bundle)
  {
    View view = layoutinflater.inflate(com.fennevio.dvdprofiler.R.layout.view_settings_pc, viewgroup, false);
    // The description text depends on the connection type, matching the two password paths in
    // requestParentalControlPassword.
    if (AppContext.getActiveDatabase().connectionType.equals(ConnectionType.ConnectionTypeLocalWiFi))
      findTextViewIn(view, com.fennevio.dvdprofiler.R.id.tvPCDescription).setText(com.fennevio.dvdprofiler.R.string.pc_configure_win);
    else
      findTextViewIn(view, com.fennevio.dvdprofiler.R.id.tvPCDescription).setText(com.fennevio.dvdprofiler.R.string.pc_config_dpo);
    findToggleButtonIn(view, com.fennevio.dvdprofiler.R.id.tbtnEnable).setOnCheckedChangeListener(new EnableParentalControlToggleListener(this));
    findToggleButtonIn(view, com.fennevio.dvdprofiler.R.id.tbtnEnableAtStartup).setOnCheckedChangeListener(new EnableAtStartupToggleListener(this));
    // Building this screen clears the database's parentalControlPromptPending flag.
    AppContext.getActiveDatabase().parentalControlPromptPending = false;
    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // setChecked fires each toggle's checked-change listener, so refreshing is raised around these
    // calls to let those listeners tell stored state from a user tap.
    refreshing = true;
    findToggleButton(com.fennevio.dvdprofiler.R.id.tbtnEnable).setChecked(AppContext.getInstance2().enabledAtStart);
    // The startup toggle reads true when PCEnableAtStart has never been saved, while the enable
    // toggle mirrors enabledAtStart.
    findToggleButton(com.fennevio.dvdprofiler.R.id.tbtnEnableAtStartup).setChecked(AppContext.getPrefBoolean("PCEnableAtStart", true));
    refreshing = false;
  }

  // Set while the toggles are being updated from stored state.
  boolean refreshing;
}
