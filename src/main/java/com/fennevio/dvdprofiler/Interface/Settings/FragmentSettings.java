/*
 * Settings screen: inflates its toggles and buttons, wires each to a small listener class that
 * calls back into this fragment, and moves to sub-screens by replacing itself through AppContext.
 * Toggle states are read from stored preferences when the view is built. Choosing a media banner
 * mode goes through an icon-choice dialog whose answer arrives in onChoice, which saves the mode,
 * relabels the button and offers a thumbnail rebuild. A rebuild runs as a task behind a progress
 * dialog with the screen kept on; cancelling the dialog or pausing the fragment stops it.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.Interface.Filters.FragmentFilterSetList;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.ActivityUserList;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.DisplayType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.CoverBanner;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.dialogs.ChoiceListener;
import com.fennevio.dvdprofiler.dialogs.DialogIconChoices;
import com.fennevio.dvdprofiler.dialogs.IconChoice;

import java.util.ArrayList;

public class FragmentSettings extends RootFragment implements
  ChoiceListener
{

  /**
   * Both fields start null and are only set by startThumbnailRebuild.
   */
  public FragmentSettings()
  {
    progressDialog = null;
    thumbnailTask = null;
  }

  /**
   * The display type travels as the enum's ordinal, so the receiving activity has to read an int
   * and map it back through DisplayType.
   */
  final void openUserList()
  {
    Intent intent = new Intent(getActivity(), ActivityUserList.class);
    intent.putExtra("displayType", DisplayType.Edit.ordinal());
    startActivity(intent);
  }

  /**
   * Swaps this screen for the About screen through AppContext.replaceFragment, like the other
   * sub-screen openers here.
   */
  final void openAbout()
  {
    AppContext.replaceFragment(this, new FragmentAbout());
  }

  /**
   * The task is created first because RebuildCancelListener, attached below, cancels
   * thumbnailTask; keep-screen-on is switched on here and switched off by that listener or by
   * onPause.
   */
  final void startThumbnailRebuild()
  {
    thumbnailTask = new ThumbnailRebuildTask(this);
    getView().setKeepScreenOn(true);
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle(AppContext.getString2(com.fennevio.dvdprofiler.R.string.rebuilding_thumbnails));
    progressDialog.setIndeterminate(false);
    // Style 1 is ProgressDialog's horizontal bar, and setIndeterminate(false) lets it show a
    // fraction done rather than a spinner.
    progressDialog.setProgressStyle(1);
    progressDialog.setOnCancelListener(new RebuildCancelListener(this));
    progressDialog.show();
    // The dialog is already showing before the task starts its work.
    thumbnailTask.execute(new String[] {
      ""
    });
  }

  /**
   * Yes goes to RebuildConfirmListener, while No has a null listener, so that button only closes
   * the dialog.
   */
  final void showRebuildConfirmation()
  {
    (new AlertDialog.Builder(getActivity())).setIcon(android.R.drawable.ic_dialog_alert).setTitle(com.fennevio.dvdprofiler.R.string.rebuild_thumbnails_now_).setMessage("").setPositiveButton(com.fennevio.dvdprofiler.R.string.yes, new RebuildConfirmListener(this)).setNegativeButton(com.fennevio.dvdprofiler.R.string.no, null).show();
  }

  protected void openLoanReminderSettings()
  {
    AppContext.replaceFragment(this, new FragmentSettingsLoanReminder());
  }

  /**
   * The choice ids 1, 2 and 3 given here are the j values onChoice switches on, and the dialog id
   * 1 is the i it checks.
   */
  final void showMediaBannerChoices()
  {
    ArrayList<IconChoice> arraylist = new ArrayList<IconChoice>();
    arraylist.add(new IconChoice(AppContext.getString2(com.fennevio.dvdprofiler.R.string.on), -1, 1));
    arraylist.add(new IconChoice(AppContext.getString2(com.fennevio.dvdprofiler.R.string.off), -1, 2));
    arraylist.add(new IconChoice(AppContext.getString2(com.fennevio.dvdprofiler.R.string.automatic), -1, 3));
    DialogIconChoices.newInstance(this, 1, AppContext.getString2(com.fennevio.dvdprofiler.R.string.media_banners), arraylist).show(getActivity().getSupportFragmentManager(), "TAGLOL");
  }

  @Override
  public View onCreateView(
    LayoutInflater layoutinflater,
    ViewGroup viewgroup,
    Bundle bundle)
  {
    View view = layoutinflater.inflate(com.fennevio.dvdprofiler.R.layout.view_settings, viewgroup, false);
    Button button = (Button)view.findViewById(com.fennevio.dvdprofiler.R.id.btnMediaBanners);
    // The label is set from the stored mode before the listener is attached, so the button shows
    // the saved mode as soon as the screen appears.
    updateMediaBannerButton(view);
    button.setOnClickListener(new MediaBannersClickListener(this));
    ((Button)view.findViewById(com.fennevio.dvdprofiler.R.id.btnAbout)).setOnClickListener(new OpenAboutListener(this));
    findButtonIn(view, com.fennevio.dvdprofiler.R.id.btnFilterSets).setOnClickListener(new OpenFilterSetsListener(this));
    ((Button)view.findViewById(com.fennevio.dvdprofiler.R.id.btnUsers)).setOnClickListener(new OpenUsersListener(this));
    ToggleButton togglebutton = (ToggleButton)view.findViewById(com.fennevio.dvdprofiler.R.id.tbtnPrereleaseCountdown);
    // Each toggle defaults to on when its preference has never been saved; high-res thumbnails
    // default to what the thumbnail code uses, on for wide screens.
    togglebutton.setChecked(AppContext.getPrefBoolean("PrereleaseCountdown", true));
    togglebutton.setOnClickListener(new PrereleaseCountdownToggleListener(this));
    ToggleButton togglebutton1 = (ToggleButton)view.findViewById(com.fennevio.dvdprofiler.R.id.tbtnHiResThumbs);
    togglebutton1.setChecked(AppContext.getPrefBoolean("HighResThumbs", AppContext.getInstance2().isWideScreen()));
    togglebutton1.setOnClickListener(new HighResThumbsToggleListener(this));
    ToggleButton togglebutton2 = (ToggleButton)view.findViewById(com.fennevio.dvdprofiler.R.id.tbtnAllCategory);
    togglebutton2.setChecked(AppContext.getPrefBoolean("ShowAllCategory", true));
    togglebutton2.setOnClickListener(new AllCategoryToggleListener(this));
    ToggleButton togglebutton3 = (ToggleButton)view.findViewById(com.fennevio.dvdprofiler.R.id.tbtnNestBoxSets);
    togglebutton3.setChecked(AppContext.getPrefBoolean("NestBoxSets", true));
    togglebutton3.setOnClickListener(new NestBoxSetsToggleListener(this));
    // Local-only databases hide the parental control header and button altogether; every other
    // connection type gets the button wired to its sub-screen.
    if (AppContext.getActiveDatabase().connectionType.equals(ConnectionType.ConnectionTypeLocalOnly))
    {
      findTextViewIn(view, com.fennevio.dvdprofiler.R.id.tvParentalControlHeader).setVisibility(View.GONE);
      findButtonIn(view, com.fennevio.dvdprofiler.R.id.btnParentalControl).setVisibility(View.GONE);
    } else
    {
      findButtonIn(view, com.fennevio.dvdprofiler.R.id.btnParentalControl).setOnClickListener(new OpenParentalControlListener(this));
    }
    findButtonIn(view, com.fennevio.dvdprofiler.R.id.btnLoanReminderFormat).setOnClickListener(new LoanReminderClickListener(this));
    getActivity().setTitle(com.fennevio.dvdprofiler.R.string.app_name);
    return view;
  }

  /**
   * i is the dialog id and j the chosen entry, and only dialog 1 is handled. Example: tapping Off
   * gives (1, 2), which stores CoverBannerOff's ordinal under MediaBanners; any j other than 1 or
   * 2 falls to Auto.
   */
  @Override
  public void onChoice(int i, int j)
  {
    if (i == 1)
    {
      switch (j)
      {
        case 1:
          AppContext.setPrefInt("MediaBanners", CoverBanner.CoverBannerOn.ordinal());
          break;
        case 2:
          AppContext.setPrefInt("MediaBanners", CoverBanner.CoverBannerOff.ordinal());
          break;
        default:
          AppContext.setPrefInt("MediaBanners", CoverBanner.CoverBannerAuto.ordinal());
          break;
      }
      // Relabels through getView(), so the fragment's view must still exist when the dialog
      // answers.
      updateMediaBannerButton(getView());
      // Every new banner mode is followed straight away by the rebuild prompt.
      showRebuildConfirmation();
    }
  }

  /**
   * Reads the mode back through AppContext.getMediaBannerType rather than the choice just made;
   * any type other than On or Off is labelled Auto.
   */
  protected void updateMediaBannerButton(View view) {
    Button button = (Button)view.findViewById(com.fennevio.dvdprofiler.R.id.btnMediaBanners);
    switch (AppContext.getMediaBannerType())
    {
      case CoverBannerOn:
        button.setText(com.fennevio.dvdprofiler.R.string.on);
        break;

      case CoverBannerOff:
        button.setText(com.fennevio.dvdprofiler.R.string.off);
        break;

      default:
        button.setText(com.fennevio.dvdprofiler.R.string.auto);
        break;
    }
  }

  /**
   * Filter sets open with editMode set true in their arguments, which FragmentFilterSetList can
   * read through getArguments.
   */
  protected void openFilterSets()
  {
    FragmentFilterSetList fragmentfiltersetlist = new FragmentFilterSetList();
    Bundle bundle = new Bundle();
    bundle.putBoolean("editMode", true);
    fragmentfiltersetlist.setArguments(bundle);
    AppContext.replaceFragment(this, fragmentfiltersetlist);
  }

  protected void openParentalControl() {
    AppContext.replaceFragment(this, new FragmentSettingsParentalControl());
  }

  // Stops a running thumbnail rebuild when the fragment pauses.
  @Override
  public void onPause()
  {
    super.onPause();
    // thumbnailTask stays null until a rebuild has been started, so pausing before that skips this
    // block.
    if (thumbnailTask != null)
    {
      thumbnailTask.cancel(true);
      // A cancelled task never reaches onPostExecute, so its dialog and keep-screen-on end here.
      thumbnailTask.dismissProgress(null);
    }
  }

  /**
   * Set by startThumbnailRebuild; both fields are package-private, so helper classes here can
   * reach them, as RebuildCancelListener does with thumbnailTask.
   */
  ProgressDialog progressDialog;
  ThumbnailRebuildTask thumbnailTask;
}
