/*
 * Drives a WiFi update screen against the active database. beginUpdate switches the view to
 * progress mode, registers the fragment as progress listener and starts sign-in; when a sccSignIn
 * notice arrives, onCollectionChanged checks the remembered database name and then calls
 * startSync. Each sync step is reported twice: onItemAdded resets and shows its bar, and
 * onItemRemoved hides it, shows its tick and, while isBusy is false, starts the next step, ending
 * with signOut and a completion dialog. The updating flag and the database's busy marker are
 * shared with the dialog listeners and the lifecycle methods that pause or abandon a run.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.DBSyncStep;
import com.fennevio.dvdprofiler.Model.constants.SignInResult;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.Model.observers.ItemListener;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Implements both ItemListener and CollectionListener, so the active database reports step starts
 * and ends, sign-in results and errors back through the overrides below.
 */
public class FragmentWifiUpdate extends RootFragment
  implements ItemListener, CollectionListener
{
  /**
   * Set true in beginUpdate and cleared on completion, on a transfer error and in onPause; it is
   * package-visible, so other classes in this package can read and write it.
   */
  boolean updating = false;
  /**
   * Taken from the active database at construction and refreshed on every onResume; a mismatch on
   * resume means the setting changed between checks, which triggers the resync prompt.
   */
  private WiFiImageResolution lastResolution = AppContext.getActiveDatabase().imageResolution;

  /**
   * startSyncing is called before the prompt appears; Yes goes to WifiUpdateAbortDialogListener
   * and No to WifiUpdateKeepScreenDialogListener.
   */
  final void showCancelUpdateDialog()
  {
    AppContext.getActiveDatabase().startSyncing();
    new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.update_in_progress).setMessage(R.string.cancel_update_).setPositiveButton(R.string.yes, new WifiUpdateAbortDialogListener(this)).setNegativeButton(R.string.no, new WifiUpdateKeepScreenDialogListener(this)).show();
  }

  final void showWiFiChanges()
  {
    AppContext.replaceFragment(this, new FragmentWiFiChanges());
  }

  // Remembers the server database name, then either sends local changes first or discards them and syncs directly
  final void startSync()
  {
    // Copying customLabel into localityName makes the two equal, so the name-differs check in
    // onCollectionChanged stays quiet on the next sign-in unless the label changes again.
    AppContext.getActiveDatabase().localityName = AppContext.getActiveDatabase().customLabel;
    AppContext.resetCollection();
    // With the toggle on, sendChanges begins the run and queueSyncOps is left for onItemRemoved,
    // which calls it when the send step ends.
    if (((ToggleButton)getView().findViewById(R.id.tbtnSendChanges)).isChecked())
    {
      AppContext.getActiveDatabase().sendChanges();
      return;
    }
    // Without sending, local settings and cached covers are cleared before queueSyncOps;
    // confirmUpdate has already warned the user when this drops local changes.
    AppContext.getActiveDatabase().deleteSettings();
    AppContext.getActiveDatabase().clearCoverCache();
    AppContext.getActiveDatabase().queueSyncOps();
  }

  private ProgressBar getProgressBar(int paramInt)
  {
    return (ProgressBar)getView().findViewById(paramInt);
  }

  private ImageView getImageView(int paramInt)
  {
    return (ImageView)getView().findViewById(paramInt);
  }

  private void showToast(int paramInt)
  {
    AppContext.showToastRes(getActivity(), paramInt);
  }

  /**
   * Ends a run: hides the spinner, lets the screen sleep and clears updating, then shows a
   * non-cancellable dialog, so the only way out is OK through WifiUpdateFinishDialogListener.
   */
  public void showUpdateComplete()
  {
    findProgressBar(R.id.pbWorking).setVisibility(View.GONE);
    getView().setKeepScreenOn(false);
    this.updating = false;
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
    localBuilder.setTitle(getActivity().getString(R.string.update_complete));
    localBuilder.setCancelable(false).setPositiveButton(R.string.ok, new WifiUpdateFinishDialogListener(this));
    localBuilder.create().show();
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
  {
      // Each of the five buttons gets its own listener built with this fragment; the view-changes
      // image button is later hidden by onStart when there are no local changes.
      View localView = layoutInflater.inflate(R.layout.view_conn_update_wifi, viewGroup, false);
      ((Button)localView.findViewById(R.id.btnEdit)).setOnClickListener(new WifiUpdateSettingsOpenListener(this));
      ((Button)localView.findViewById(R.id.btnMoreOptions)).setOnClickListener(new WifiUpdateOpenSettingsListener(this));
      ((ImageButton)localView.findViewById(R.id.ibtnViewChanges)).setOnClickListener(new WifiUpdateStartListener(this));
      ((Button)localView.findViewById(R.id.btnUpdate)).setOnClickListener(new WifiUpdateBackListener(this));
      ((Button)localView.findViewById(R.id.btnCancel)).setOnClickListener(new WifiUpdateCloseListener(this));
      return localView;
  }

  @Override
  public void onProgress(float paramFloat)
  {
    // One fraction drives the read, profile and image bars alike, scaled to 0..100 and truncated:
    // 0.456 gives 45. The send-changes bar is not touched here, so it stays at the 0 set in
    // onItemAdded.
    getProgressBar(R.id.pbReadingDatabase).setProgress((int)(100.0F * paramFloat));
    getProgressBar(R.id.pbCopyingProfiles).setProgress((int)(100.0F * paramFloat));
    getProgressBar(R.id.pbCopyingImages).setProgress((int)(100.0F * paramFloat));
  }

  protected void replaceFragment(Fragment paramFragment)
  {
      // The new fragment receives the active collection index as EntryID and doUpdate set to true.
      Bundle localBundle = new Bundle();
      localBundle.putInt("EntryID", AppContext.indexOfActiveCollection());
      localBundle.putBoolean("doUpdate", true);
      paramFragment.setArguments(localBundle);
      Object localObject2 = getFragmentManager().findFragmentById(R.id.fragment_container);
      int i;
      // When fragment_container holds no fragment the replacement goes into article_fragment
      // instead; the transaction is added to the back stack, so Back returns to this screen.
      if( localObject2 == null )
      i = R.id.article_fragment;
      else
      i = R.id.fragment_container;
      FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
      localFragmentTransaction.replace(i, paramFragment);
      localFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      localFragmentTransaction.addToBackStack(null);
      localFragmentTransaction.commit();
  }

  @Override
  public void onCollectionChanged(SyncCommand paramSyncCommand)
  {
      // Only sign-in notices are acted on; every other command is ignored.
      if (paramSyncCommand == SyncCommand.sccSignIn)
      {
          CollectionSync localObject = AppContext.getActiveDatabase();
          // The prompt appears only when a previous sync name exists and differs from the current
          // label. Example: localityName Home and customLabel Office give a server-database line
          // of Office and a last-synced line of Home, with Continue going to
          // WifiUpdateRetryListener and Cancel to WifiUpdateExitDialogListener. An empty
          // localityName or equal names go straight to startSync.
          if (!TextUtils.isEmpty(((CollectionSync)localObject).localityName))
          if (!((CollectionSync)localObject).localityName.equals(((CollectionSync)localObject).customLabel))
          {
              String str = AppContext.getString2(R.string.server_database);
              Object[] arrayOfObject = new Object[4];
              arrayOfObject[0] = str;
              arrayOfObject[1] = (((CollectionSync)localObject).customLabel);
              arrayOfObject[2] = AppContext.getString2(R.string.last_synced_with);
              arrayOfObject[3] = (((CollectionSync)localObject).localityName);
              String sB = String.format("%s: %s\n\n%s: %s", arrayOfObject);
              new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.database_name_differs).setMessage(sB).setPositiveButton(R.string.continue_, new WifiUpdateRetryListener(this)).setNegativeButton(R.string.cancel, new WifiUpdateExitDialogListener(this)).show();
          }
          else
          startSync();
          else
          startSync();
      }
  }

  @Override
  public void onCollectionItemChanged(SyncCommand paramSyncCommand, SyncServerResult paramSyncServerResult)
  {
    // Every per-item error gets the generic connection error toast; the command and result are not
    // inspected.
    showToast(R.string.connection_entry_error);
  }

  @Override
  public void onGroupChanged(SignInResult paramSignInResult)
  {
    // Sign-in failed, so the screen may sleep again; updating is not cleared here.
    getView().setKeepScreenOn(false);
    // Wrong password and version mismatch get their own messages; every other result falls back to
    // the generic connection error.
    switch (paramSignInResult)
    {
    case ssirWrongPassword:
      showToast(R.string.connection_error_password);
      break;
    case ssirVersionMissmatch:
      showToast(R.string.connection_error_version);
      break;
    default:
      showToast(R.string.connection_entry_error);
      break;
    }
  }

  @Override
  public void onItemAdded(DBSyncStep paramSyncProgressStep)
  {
    // Marks a step as started by resetting its bar to 0 and showing it; steps without a case, such
    // as Connect, change nothing.
    switch (paramSyncProgressStep)
    {
    default:
        break;
    case DBSyncProgressStepSendChanges:
        getProgressBar(R.id.pbSendingChanges).setProgress(0);
        getProgressBar(R.id.pbSendingChanges).setVisibility(View.VISIBLE);
        break;
    case DBSyncProgressStepReadDB:
        getProgressBar(R.id.pbReadingDatabase).setProgress(0);
        getProgressBar(R.id.pbReadingDatabase).setVisibility(View.VISIBLE);
        break;
    case DBSyncProgressStepCopyProfiles:
        getProgressBar(R.id.pbCopyingProfiles).setProgress(0);
        getProgressBar(R.id.pbCopyingProfiles).setVisibility(View.VISIBLE);
        break;
    case DBSyncProgressStepCopyImages:
        getProgressBar(R.id.pbCopyingImages).setProgress(0);
        getProgressBar(R.id.pbCopyingImages).setVisibility(View.VISIBLE);
        break;
    }
  }

  @Override
  public void onNameChanged(String paramString)
  {
    // A transfer error lets the screen sleep and clears updating, but the pbWorking spinner is not
    // hidden here and no further step is started.
    AppContext.showToastRes(getActivity(), R.string.transfer_error_please_check_your_connection_and_try_again_);
    getView().setKeepScreenOn(false);
    this.updating = false;
  }

  // Asks for confirmation before an update that would discard unsent local changes
  protected void confirmUpdate()
  {
    // The confirmation is shown only when there are local changes and sending is switched off. Yes
    // continues through WifiUpdateDialogCancelListener; No just closes the dialog.
    if ((AppContext.getActiveDatabase().hasChanges()) && (!findToggleButton(R.id.tbtnSendChanges).isChecked()))
    {
      new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.update_without_sending_changes_).setMessage(R.string.this_will_undo_all_changes_you_ve_made_on_your_mobile_device_).setPositiveButton(R.string.yes, new WifiUpdateDialogCancelListener(this)).setNegativeButton(R.string.no, null).show();
      return;
    }
    // With no changes at risk, the update starts without a prompt.
    beginUpdate();
  }

  @Override
  public void onItemRemoved(DBSyncStep paramSyncProgressStep)
  {
    // Marks a step as finished: its bar gives way to a tick, and the next step starts only while
    // isBusy is false. The chain runs send changes to queueSyncOps, read database to syncProfiles,
    // and profiles to syncCoverImages.
    switch (paramSyncProgressStep)
    {
    default:
      return;
    case DBSyncProgressStepConnect:
      getProgressBar(R.id.pbConnecting).setVisibility(View.GONE);
      getImageView(R.id.ivCheckConnecting).setVisibility(View.VISIBLE);
      return;
    case DBSyncProgressStepSendChanges:
      getProgressBar(R.id.pbSendingChanges).setVisibility(View.GONE);
      getImageView(R.id.ivSendingChangesDone).setVisibility(View.VISIBLE);
      if (!AppContext.getActiveDatabase().isBusy())
        AppContext.getActiveDatabase().queueSyncOps();
      return;
    case DBSyncProgressStepReadDB:
      getProgressBar(R.id.pbReadingDatabase).setVisibility(View.GONE);
      getImageView(R.id.ivReadingDatabaseDone).setVisibility(View.VISIBLE);
      if (!AppContext.getActiveDatabase().isBusy())
        AppContext.getActiveDatabase().syncProfiles(AppContext.getActiveDatabase());
      return;
    case DBSyncProgressStepCopyProfiles:
      getProgressBar(R.id.pbCopyingProfiles).setVisibility(View.GONE);
      getImageView(R.id.ivCopyingProfilesDone).setVisibility(View.VISIBLE);
      if (!AppContext.getActiveDatabase().isBusy())
        AppContext.getActiveDatabase().syncCoverImages(AppContext.getActiveDatabase());
      return;
    case DBSyncProgressStepCopyImages:
      getProgressBar(R.id.pbCopyingImages).setVisibility(View.GONE);
      getImageView(R.id.ivCopyingImagesDone).setVisibility(View.VISIBLE);
      getProgressBar(R.id.pbWorking).setVisibility(View.GONE);
      findTextView(R.id.tvConnectTitle).setText(R.string.update_complete);
      // signOut depends on isBusy, but the completion dialog is shown either way.
      if (!AppContext.getActiveDatabase().isBusy())
        AppContext.getActiveDatabase().signOut();
      showUpdateComplete();
    }
  }

  @Override
  public boolean isNameValid(String paramString)
  {
    // Shows the given text as an error followed by the continue question; Yes goes to
    // WifiUpdateSyncDialogListener and No to WifiUpdateCancelDialogListener.
    new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.error).setMessage(String.format("%s\n\n%s", new Object[] { paramString, AppContext.getString2(R.string.continue_) })).setPositiveButton(R.string.yes, new WifiUpdateSyncDialogListener(this)).setNegativeButton(R.string.no, new WifiUpdateCancelDialogListener(this)).show();
    // Always returns false, so the user's answer arrives only through the dialog listeners.
    return false;
  }

  protected void beginUpdate()
  {
    // Keeps the screen on for the run, swaps the options panel and edit button for the progress
    // panel, and disables btnUpdate so no second run starts from it.
    getView().setKeepScreenOn(true);
    this.updating = true;
    findProgressBar(R.id.pbWorking).setVisibility(View.VISIBLE);
    findTextView(R.id.tvConnectTitle).setText(R.string.updating_);
    ((Button)getView().findViewById(R.id.btnUpdate)).setEnabled(false);
    View localView1 = getView().findViewById(R.id.pnlOptions);
    View localView2 = getView().findViewById(R.id.pnlProgress);
    Button localButton = (Button)getView().findViewById(R.id.btnEdit);
    localView1.setVisibility(View.GONE);
    localView2.setVisibility(View.VISIBLE);
    localButton.setVisibility(View.GONE);
    // The send row reads None when there is nothing to send and Skipped when changes exist but the
    // toggle is off; with sending on, the label is left as the layout has it.
    if (!AppContext.getActiveDatabase().hasChanges())
    {
      findTextView(R.id.tvSendingChangesNoneOrSkipped).setVisibility(View.VISIBLE);
      findTextView(R.id.tvSendingChangesNoneOrSkipped).setText(R.string.none);
    }
    else
    {
      if (!findToggleButton(R.id.tbtnSendChanges).isChecked())
      {
        findTextView(R.id.tvSendingChangesNoneOrSkipped).setVisibility(View.VISIBLE);
        findTextView(R.id.tvSendingChangesNoneOrSkipped).setText(R.string.skipped);
      }
    }
    // The fragment is registered as progressListener and the busy marker is reset before sign-in;
    // onStop removes the registration and onPause calls markBusy.
    AppContext.getActiveDatabase().progressListener = this;
    AppContext.getActiveDatabase().clearBusy();
    AppContext.getActiveDatabase().hasNewCollection = (!AppContext.getActiveDatabase().hasBluRay());
    // This fragment is passed as the sign-in listener; its onCollectionChanged continues with the
    // name check and startSync once sccSignIn arrives.
    AppContext.getActiveDatabase().initSignIn(this);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    TextView localTextView1 = (TextView)getView().findViewById(R.id.txtServer);
    TextView localTextView2 = (TextView)getView().findViewById(R.id.txtPort);
    // Server and port fields are refilled from the active database each time the fragment starts.
    localTextView1.setText(AppContext.getActiveDatabase().lastSyncHash);
    localTextView2.setText(String.format("%d", new Object[] { Integer.valueOf(AppContext.getActiveDatabase().serverPort) }));
    // With no local changes the send toggle is forced off and disabled, so confirmUpdate never
    // asks for confirmation.
    if (!AppContext.getActiveDatabase().hasChanges())
    {
      findToggleButton(R.id.tbtnSendChanges).setChecked(false);
      findToggleButton(R.id.tbtnSendChanges).setEnabled(false);
      findImageButtonById(R.id.ibtnViewChanges).setVisibility(View.GONE);
      findToggleButton(R.id.tbtnSendChanges).setText(R.string.none);
    }
  }

  @Override
  public void onStop()
  {
    // Removes the progressListener registration made in beginUpdate.
    AppContext.getActiveDatabase().progressListener = null;
    super.onStop();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // forceSync is reset on every resume.
    AppContext.getActiveDatabase().forceSync = false;
    // Example: the resolution changes while another screen is open; on return the values differ
    // and the resync prompt appears, with Yes going to WifiUpdateEnableDialogListener. Both
    // branches store the current value, so the next resume sees equal values and the prompt is not
    // repeated.
    if (!AppContext.getActiveDatabase().imageResolution.equals(this.lastResolution))
    {
      new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.max_resolution_changed).setMessage(R.string.max_image_resolution_has_changed_resynchronize_all_images_).setPositiveButton(R.string.yes, new WifiUpdateEnableDialogListener(this)).setNegativeButton(R.string.no, null).show();
      lastResolution = AppContext.getActiveDatabase().imageResolution;
    }
    else
      lastResolution = AppContext.getActiveDatabase().imageResolution;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Pausing clears updating, hides the spinner and calls markBusy; onItemRemoved starts the next
    // step only while isBusy is false.
    this.updating = false;
    findProgressBar(R.id.pbWorking).setVisibility(View.GONE);
    AppContext.getActiveDatabase().markBusy();
  }
}
