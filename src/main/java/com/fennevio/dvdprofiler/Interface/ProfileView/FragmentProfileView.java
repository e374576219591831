/*
 * Shows one DVD profile and lets the user act on it. The profile comes either from the active
 * database, looked up by UPC, or from a cached online profile file when a cache file name is
 * supplied. onStart reads the arguments, loads the profile through loadDvd, fills the layout in
 * populateViews and then chooses a cover source. onResume fills the views again. Choices made in
 * icon dialogs come back through onChoice, keyed by request codes 1 to 3, and rating edits come
 * back through onReviewChanged. App events 1, 2 and 5, registered in onAttach, arrive in onEvent.
 * Edits are recorded with ChangeLog and saved through the active database.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.widget.TextView;

import com.fennevio.dvdprofiler.ActivityFullscreenImage;
import com.fennevio.dvdprofiler.FragmentCollectionList;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.ActivityUserList;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.DisplayType;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.DVD.AudioInfo;
import com.fennevio.dvdprofiler.Model.DVD.CrewCredit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.DVD.DvdRecord;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.sync.CollectionChange;
import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.GChangeType;
import com.fennevio.dvdprofiler.VisualComponents.AutoResizeCompoundButton;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.dialogs.ChoiceListener;
import com.fennevio.dvdprofiler.dialogs.DialogIconChoices;
import com.fennevio.dvdprofiler.dialogs.DialogSetReview;
import com.fennevio.dvdprofiler.dialogs.FragmentWebView;
import com.fennevio.dvdprofiler.dialogs.IconChoice;
import com.fennevio.dvdprofiler.dialogs.LoadingDialog;
import com.fennevio.dvdprofiler.dialogs.ReviewListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the ChoiceListener for every DialogIconChoices it opens and as the ReviewListener for
 * DialogSetReview, so dialog results come back into this fragment's methods.
 */
public class FragmentProfileView extends RootFragment implements ChoiceListener, ReviewListener {

	// Parameters passed in via fragment arguments
	private String upc = null;

	// The displayed DVD
	public DVDProfile dvd = null;

	// Listener informed of collection changes
	public ValueSelectListener collectionListener = null;
	/**
	 * Assigned just before a trailer or link lookup task starts. It is public, so code outside
	 * this class can reach it.
	 */
	public LoadingDialog progressDialog = null;
	/**
	 * When this is null or empty, the profile is taken from the database; otherwise it is the path
	 * of a cached online profile. It is also handed to personalize, credits and other child
	 * screens.
	 */
	private String cacheFileName = null;
	/**
	 * Written only by loadDvd. When false, populateViews hides the panels that apply only to owned
	 * titles.
	 */
	private boolean inCollection;

	/**
	 * Has three states that onStart acts on: the empty string set by the database branch of
	 * loadDvd means use the database cover, null means there is no local image and one must be
	 * downloaded, and any other value is a file to decode.
	 */
	private String coverPath = null;
	

	/**
	 * Load the DVD passed in
	 */
	private void loadDvd() {

		// Loads only when no profile is held, so repeated calls from onStart and onEvent keep the
		// current object. onStart clears dvd first when a profile reset is pending.
		if (dvd == null) {
			if (TextUtils.isEmpty(cacheFileName)) {
				// Database branch: the profile counts as owned, and the empty coverPath sends
				// onStart to the database cover bitmap.
				dvd = AppContext.getActiveDatabase().loadDvdRecord(upc, false);
				inCollection = true;
				coverPath = "";
			} else {
				File file = new File(cacheFileName);

				// With no cache file the host activity is finished and dvd stays null, so onStart
				// skips populateViews and cover loading.
				if (!file.exists()) {
					AppContext.logMessage("fragmentProfileView poponBackStack due to no cacheFile");
					getActivity().finish();
				} else {
					AppContext.logMessage("Will display cached online profile: " + cacheFileName);
					dvd = new DVDProfile();
					dvd.loadProfile(cacheFileName, false);
					inCollection = false;
					// Checks for an already saved default image for this profile id. If the file
					// exists it becomes the cover path; otherwise null makes onStart download the
					// cover.
					file = new File(DvdRecord.getImagePathDefault(dvd.profileId, true));
					if (file.exists()) {
						coverPath = DvdRecord.getImagePathDefault(dvd.profileId, true);
					} else
						coverPath = null;
				}
			}
		}
	}

	/**
	 * Replaces this fragment with the full overview screen and passes the raw overview text and
	 * the formatted title as arguments.
	 */
	final void openOverview() {
		FragmentFullOverview fragmentFullOverview = new FragmentFullOverview();
		Bundle bundle = new Bundle();
		bundle.putString("overview", dvd.overview);
		bundle.putString("title", dvd.formatTitle());
		fragmentFullOverview.setArguments(bundle);
		AppContext.replaceFragment(this, fragmentFullOverview);
	}

	/**
	 * Starts the user list activity in WatchedBy mode, passing the enum ordinal, for this profile
	 * id.
	 */
	final void openWatchedByList() {
		Intent intent = new Intent(getActivity(), ActivityUserList.class);
		intent.putExtra("upc", dvd.profileId);
		intent.putExtra("displayType", DisplayType.WatchedBy.ordinal());
		startActivity(intent);
	}

	/**
	 * For a borrowed title, opens a dialog under request code 3 with choices 1 (return), 2 (change
	 * due date) and 3 (send reminder); handleLoanChoice acts on them. For a title not on loan,
	 * opens the user list in LoanTo mode so a borrower can be picked.
	 */
	final void showLoanOptions() {

		if (dvd.isCurrentlyBorrowed()) {
			ArrayList<IconChoice> choices = new ArrayList<IconChoice>();
			choices.add(new IconChoice(AppContext.getString2(R.string._return), R.drawable.glyph_loaned_loaned,
					1));
			choices.add(new IconChoice(AppContext.getString2(R.string.change_due_date), R.drawable.glyph_calendar,
					2));
			choices.add(new IconChoice(AppContext.getString2(R.string.send_reminder), R.drawable.glyph_mail,
					3));

			// Request code 3: loan choices
			DialogIconChoices dlg = DialogIconChoices.newInstance(this, 3, String.format(
					AppContext.getString2(R.string.loaned_to_s), dvd.loanedTo), choices);
			dlg.show(getActivity().getSupportFragmentManager(), "");
		} else {
			Intent intent = new Intent(getActivity(), ActivityUserList.class);
			intent.putExtra("upc", dvd.profileId);
			intent.putExtra("displayType", DisplayType.LoanTo.ordinal());
			startActivity(intent);
		}
	}

	/**
	 * Opens the personalize activity with add set to true, passing the cache file name along with
	 * the id and title.
	 */
	final void openAddToCollection() {
		Intent intent = new Intent(getActivity(), ActivityPersonalize.class);
		intent.putExtra("upc", dvd.profileId);
		intent.putExtra("title", dvd.formatTitle());
		intent.putExtra("cacheFileName", cacheFileName);
		intent.putExtra("add", true);
		startActivity(intent);
	}

	/**
	 * Does nothing while dvd is null. It uses getView, so it is valid only after onCreateView; it
	 * is called from onStart and again from onResume.
	 */
	private void populateViews() {

		if (dvd != null) {
			// A pending-reload flag on the app context is consumed once: it is cleared and the
			// record is re-read from the database, so edits saved by other screens show up.
			if (AppContext.getInstance2().profileReloadPending) {
				AppContext.getInstance2().profileReloadPending = false;
				dvd = AppContext.getActiveDatabase().loadDvdRecord(dvd.profileId, false);
			}

			// For a cached online profile, the collection, review and notes controls are hidden
			// and the add button is shown. Nothing here makes them visible again; for owned titles
			// their visibility is whatever the layout sets.
			if (!inCollection) {
				getView().findViewById(R.id.pnlInCollection).setVisibility(View.GONE);
				getView().findViewById(R.id.btnSetReview).setVisibility(View.GONE);
				getView().findViewById(R.id.pnlNotes).setVisibility(View.GONE);
				findTextView(R.id.tvNotesTitle).setVisibility(View.GONE);
				findButton(R.id.btnNotesViewFull).setVisibility(View.GONE);
				getView().findViewById(R.id.btnAddToCollection).setVisibility(View.VISIBLE);
			}

			findTextView(R.id.tvTitle).setText(dvd.formatTitle());
			findTextView(R.id.tvUPC).setText(dvd.getFormattedProfileId());
			findTextView(R.id.tvCollNum).setText(dvd.getCollectionNumberLabel());
			findTextView(R.id.tvRatingDetails).setText(dvd.ratingDescription);
			findTextView(R.id.tvLocality).setText(AppContext.getInstance2().searchSettings.getDescription(dvd.getProfileId()));

			String produced = dvd.getProductionYearText();
			String countryOfOrigin = dvd.getCountryOfOrigin();
			// The separator appears only when both parts are non-empty: "1999" and "USA" give
			// "1999, USA", while "" and "USA" give just "USA".
			findTextView(R.id.tvProduced).setText(
					String.format("%s%s%s", produced, produced.length() > 0 && countryOfOrigin.length() > 0 ? ", "
							: "", countryOfOrigin));
			findTextView(R.id.tvReleaseDate).setText(
					String.format("%s: %s", AppContext.getString2(R.string.released), dvd.getReleaseDateText()));

			findImageView(R.id.ivMediaBD).setVisibility(dvd.hasBluRay ? View.VISIBLE : View.GONE);
			findImageView(R.id.ivMediaHDDVD).setVisibility(dvd.hasHdDvd ? View.VISIBLE : View.GONE);
			findImageView(R.id.ivMediaDVD).setVisibility(dvd.hasDvd ? View.VISIBLE : View.GONE);
			// A media format id of zero or below means no custom media type, so its icon is
			// hidden.
			if (dvd.mediaFormatId <= 0)
				findImageView(R.id.ivMediaCustom).setVisibility(View.GONE);
			else {
				findImageView(R.id.ivMediaCustom).setVisibility(View.VISIBLE);
				findImageView(R.id.ivMediaCustom).setImageBitmap(
						AppContext.getActiveDatabase().getCustomMediaTypeList().getIconById(dvd.mediaFormatId));
			}
			updateReviewButton();

			findImageView(R.id.ivAspectRatio).setImageBitmap(dvd.getAspectRatioBitmap());
			findTextView(R.id.tvAspectRatio).setText(dvd.getAspectRatioText());
			findImageView(R.id.ivRunningTime).setImageBitmap(dvd.getRunningTimeBitmap());
			findTextView(R.id.tvRunningTime).setText(dvd.getRunningTimeText());

			// The rating is found in the search settings by profile id together with the rating
			// system, age and variant. When nothing matches, the NR label and its "not rated"
			// description are shown.
			Rating r = AppContext.getInstance2().searchSettings
					.findRating(dvd.getProfileId(), dvd.ratingSystem, dvd.ratingAge, dvd.ratingVariant);

			if (r == null) {
				findTextView(R.id.tvRating).setText(R.string.nr);
				findTextView(R.id.tvRatingDescription).setText(R.string.not_rated);
			} else {
				findTextView(R.id.tvRating).setText(r.name);
				findTextView(R.id.tvRatingDescription).setText(r.description);
			}

			if (dvd.boxSetChildren.size() > 0)
				findButton(R.id.btnBoxSetContents).setVisibility(View.VISIBLE);
			else
				findButton(R.id.btnBoxSetContents).setVisibility(View.GONE);

			// Blu-ray wins when a title has both Blu-ray and DVD: only the Blu-ray region icon is
			// shown, with empty region text. The DVD case adds the region text next to a generic
			// icon.
			if (dvd.hasBluRay) {
				findImageView(R.id.ivRegion).setImageBitmap(
						AppContext.getInstance2().decodeRawBitmap(dvd.getBdRegionCode()));
				findTextView(R.id.tvRegion).setText("");
			} else if (dvd.hasDvd) {
				findImageView(R.id.ivRegion).setImageBitmap(
						AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_dvdregion));
				findTextView(R.id.tvRegion).setText(dvd.getDvdRegionText(true));
			} else {
				findImageView(R.id.ivRegion).setImageBitmap(null);
				findTextView(R.id.tvRegion).setText("");
			}
			findImageView(R.id.ivColor).setImageBitmap(
					AppContext.getInstance2().decodeRawBitmap(dvd.getColorIcon()));

			findTextView(R.id.tvGenres).setText(dvd.getGenreText());

			// The cast and crew sections are hidden entirely when their lists are empty, so no
			// empty header is left behind.
			if (dvd.cast.size() == 0) {
				findTextView(R.id.tvCastHeader).setVisibility(View.GONE);
				getView().findViewById(R.id.llCast).setVisibility(View.GONE);
			} else {
				findTextView(R.id.tvCastHeader).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.llCast).setVisibility(View.VISIBLE);
				findTextView(R.id.tvCast).setText(dvd.getTopCastNames());
			}

			if (dvd.crew.size() == 0) {
				findTextView(R.id.tvCrewHeader).setVisibility(View.GONE);
				getView().findViewById(R.id.llCrew).setVisibility(View.GONE);
			} else {
				findTextView(R.id.tvCrewHeader).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.llCrew).setVisibility(View.VISIBLE);
				// Takes at most three top crew credits. One credit shows its full name directly,
				// and two or three are joined by joinCrewNames; both cases use the "Director:"
				// prefix.
				ArrayList list = dvd.getTopCrew(3);
				if (list.size() == 0)
					findTextView(R.id.tvCrew).setText("");
				else if (list.size() == 1)
					findTextView(R.id.tvCrew).setText(String.format("Director: %s", ((CrewCredit) list.get(0)).getFullName()));
				else
					findTextView(R.id.tvCrew).setText(String.format("Director: %s", DVDProfile.joinCrewNames(list)));
			}

			// The layout has 16 fixed rows, indexes 0 to 15. setAudioTrackRow hides a row when the
			// track index is past the list or the track is empty. Tracks beyond index 15 have no
			// row.
			if (!dvd.hasVisibleAudioTrack()) {
				findView(R.id.tvAudioHeader).setVisibility(View.GONE);
				findView(R.id.pnlAudioContent).setVisibility(View.GONE);
			} else {
				findView(R.id.pnlAudioContent).setVisibility(View.VISIBLE);
				findView(R.id.tvAudioHeader).setVisibility(View.VISIBLE);
				setAudioTrackRow(dvd, 0, R.id.llAudioTrack0, R.id.ivAudioTrack0, R.id.tvAudioTrack0);
				setAudioTrackRow(dvd, 1, R.id.llAudioTrack1, R.id.ivAudioTrack1, R.id.tvAudioTrack1);
				setAudioTrackRow(dvd, 2, R.id.llAudioTrack2, R.id.ivAudioTrack2, R.id.tvAudioTrack2);
				setAudioTrackRow(dvd, 3, R.id.llAudioTrack3, R.id.ivAudioTrack3, R.id.tvAudioTrack3);
				setAudioTrackRow(dvd, 4, R.id.llAudioTrack4, R.id.ivAudioTrack4, R.id.tvAudioTrack4);
				setAudioTrackRow(dvd, 5, R.id.llAudioTrack5, R.id.ivAudioTrack5, R.id.tvAudioTrack5);
				setAudioTrackRow(dvd, 6, R.id.llAudioTrack6, R.id.ivAudioTrack6, R.id.tvAudioTrack6);
				setAudioTrackRow(dvd, 7, R.id.llAudioTrack7, R.id.ivAudioTrack7, R.id.tvAudioTrack7);
				setAudioTrackRow(dvd, 8, R.id.llAudioTrack8, R.id.ivAudioTrack8, R.id.tvAudioTrack8);
				setAudioTrackRow(dvd, 9, R.id.llAudioTrack9, R.id.ivAudioTrack9, R.id.tvAudioTrack9);
				setAudioTrackRow(dvd, 10, R.id.llAudioTrack10, R.id.ivAudioTrack10, R.id.tvAudioTrack10);
				setAudioTrackRow(dvd, 11, R.id.llAudioTrack11, R.id.ivAudioTrack11, R.id.tvAudioTrack11);
				setAudioTrackRow(dvd, 12, R.id.llAudioTrack12, R.id.ivAudioTrack12, R.id.tvAudioTrack12);
				setAudioTrackRow(dvd, 13, R.id.llAudioTrack13, R.id.ivAudioTrack13, R.id.tvAudioTrack13);
				setAudioTrackRow(dvd, 14, R.id.llAudioTrack14, R.id.ivAudioTrack14, R.id.tvAudioTrack14);
				setAudioTrackRow(dvd, 15, R.id.llAudioTrack15, R.id.ivAudioTrack15, R.id.tvAudioTrack15);
			}

			// Hide subtitles if we don't have any
			if ((dvd.getGenreNames().trim().length() == 0)) {
				findTextView(R.id.tvSubtitles).setVisibility(View.GONE);
				findView(R.id.tvSubtitlesHeader).setVisibility(View.GONE);
			} else {
				findView(R.id.tvSubtitlesHeader).setVisibility(View.VISIBLE);
				findTextView(R.id.tvSubtitles).setVisibility(View.VISIBLE);
				findTextView(R.id.tvSubtitles).setText(dvd.getGenreNames());
			}

			findTextView(R.id.tvStudios).setText(dvd.getMediaCompaniesText());

			// The purchase panel shows only when the category for this collection type exists and
			// uses the date flag. A gift shows the giver's name in the place field and hides the
			// price row.
			CollectionCategory cat = AppContext.getActiveCollection().findCategory(dvd.collectionType);

			if (cat != null && cat.usesDateFlag())
			{
				findView(R.id.pnlPurchaseInfo).setVisibility(View.VISIBLE);
				findTextView(R.id.tvPurchDate).setText(dvd.getPurchaseDateText());

				if (dvd.receivedAsGift) {
					findTextView(R.id.tvPurchPlace).setText(dvd.getGiftFromName());
					findView(R.id.pnlPricePaid).setVisibility(View.GONE);
					findTextView(R.id.tvPurchasedReceived).setText(AppContext.getString2(R.string.gift_received_));
				} else {
					findTextView(R.id.tvPurchPlace).setText(dvd.purchasePlace);
					findTextView(R.id.tvPurchPrice).setText(dvd.getPurchasePriceText());
					findView(R.id.pnlPricePaid).setVisibility(View.VISIBLE);
					findTextView(R.id.tvPurchasedReceived).setText(AppContext.getString2(R.string.purchased_));
				}
			} else {
				findView(R.id.pnlPurchaseInfo).setVisibility(View.GONE);
			}

			updateLoanStatus();

			// A last-watched date that is null or the epoch counts as never watched and gets the
			// unwatched glyph.
			if (AppContext.isEpochOrNull(dvd.getLastWatchedDate())) {
				findImageView(R.id.ivWatchStatus).setImageBitmap(
						AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_watch_unwatched));
				findTextView(R.id.tvLastWatched).setText(AppContext.getString2(R.string.never));
			} else {
				findImageView(R.id.ivWatchStatus).setImageBitmap(
						AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_watch_watched));
				findTextView(R.id.tvLastWatched).setText(this.dvd.getLastWatchedText());
			}

			findTextView(R.id.lblNotes).setText(dvd.getNotesText());

			// With empty notes only the edit button is offered; with notes, the view-full button
			// replaces it.
			if (dvd.notes.trim().length() == 0) {
				findButton(R.id.btnNotesEdit).setVisibility(View.VISIBLE);
				findButton(R.id.btnNotesViewFull).setVisibility(View.GONE);
			} else {
				findButton(R.id.btnNotesEdit).setVisibility(View.GONE);
				findButton(R.id.btnNotesViewFull).setVisibility(View.VISIBLE);
			}
			
			// Empty overview text hides the title, the text and the view-full button. Non-empty
			// text only sets the text, leaving visibility as the layout defines it.
			if (dvd.overview.trim().length()==0) {
				findTextView(R.id.tvOverviewTitle).setVisibility(View.GONE);
				findTextView(R.id.tvOverview).setVisibility(View.GONE);
				findButton(R.id.btnOverviewViewFull).setVisibility(View.GONE);
			} else {
				findTextView(R.id.tvOverview).setText(dvd.getOverviewText());				
			}
		}
	}

	/**
	 * Has three states: not loaned (black text, button reads "loan to"), overdue (red text) and on
	 * loan (black text). Overdue means the due date is strictly before getToday, so a title due
	 * yesterday shows red.
	 */
	final void updateLoanStatus() {
		// Set loaned status and icon and button title
		if (!dvd.isCurrentlyBorrowed()) {
			findImageView(R.id.ivLoanStatus).setImageBitmap(
					AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_loaned_not));
			findTextView(R.id.tvLoanStatus).setText(AppContext.getString2(R.string.not_loaned));
			findTextView(R.id.tvLoanedTo).setVisibility(View.GONE);
			findTextView(R.id.tvLoanStatus).setTextColor(Color.BLACK);
			findTextView(R.id.tvLoanedTo).setTextColor(Color.BLACK);
			findButton(R.id.btnLoan).setText(R.string.loan_to);
		} else {
			// Date.before is strict, so a due date equal to getToday's value still shows as
			// loaned, not overdue.
			if (dvd.loanedDue.before(AppContext.getToday())) {
				findImageView(R.id.ivLoanStatus).setImageBitmap(
						AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_loaned_overdue));
				findTextView(R.id.tvLoanStatus).setText(AppContext.getString2(R.string.overdue_from_));
				findTextView(R.id.tvLoanedTo).setText(dvd.loanedTo);
				findTextView(R.id.tvLoanedTo).setVisibility(View.VISIBLE);
				findTextView(R.id.tvLoanStatus).setTextColor(Color.RED);
				findTextView(R.id.tvLoanedTo).setTextColor(Color.RED);
				findButton(R.id.btnLoan).setText(R.string.loaned);
			} else {
				findImageView(R.id.ivLoanStatus).setImageBitmap(
						AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_loaned_loaned));
				findTextView(R.id.tvLoanStatus).setText(AppContext.getString2(R.string.loaned_to_));
				findTextView(R.id.tvLoanedTo).setText(dvd.loanedTo);
				findTextView(R.id.tvLoanedTo).setVisibility(View.VISIBLE);
				findTextView(R.id.tvLoanStatus).setTextColor(Color.BLACK);
				findTextView(R.id.tvLoanedTo).setTextColor(Color.BLACK);
				findButton(R.id.btnLoan).setText(R.string.loaned);
			}
		}
	}

	/**
	 * Opens the personalize activity for this profile, without the add flag.
	 */
	private void openPersonalize() {
		Intent intent = new Intent(getActivity(), ActivityPersonalize.class);
		intent.putExtra("upc", dvd.profileId);
		startActivity(intent);
	}

	/**
	 * Builds a remove-DVD CollectionChange with the id and plain title, then loads settings and
	 * deletes the profile. After that it tells the optional listener which id was removed and
	 * leaves this screen.
	 */
	final void removeFromCollection() {
		CollectionChange cc = AppContext.getActiveDatabase().createMediaList();
		cc.changeType = GChangeType.GChangeTypeRemoveDVD;
		cc.dvdId = dvd.profileId;
		cc.dvdDisplayName = dvd.title;

		AppContext.getActiveDatabase().loadSettings();
		AppContext.getActiveDatabase().deleteProfile(dvd.profileId, true);

		// The listener is optional; when null, no one is told of the removal.
		if (collectionListener != null)
			collectionListener.onValueSelected(dvd.profileId);

		// Leave this fragment
		getFragmentManager().popBackStack();
	}

	/**
	 * Asks before removing. The remove button uses ProfileDialogPositiveListener with this
	 * fragment, and cancel just closes the dialog.
	 */
	private void confirmRemove() {
		String message = String.format(
				AppContext.getString2(R.string.remove_s_from_your_collection_), dvd.formatTitle());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.remove_from_collection)
				.setMessage(message)
				.setPositiveButton(R.string.remove, new ProfileDialogPositiveListener(this))
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * When the database has tags, opens the tag list for this profile. Otherwise it shows an
	 * information dialog whose OK button uses ProfileDialogNoOpListener.
	 */
	private void showTagSelection() {
		if (AppContext.getActiveDatabase().hasTags()) {
			// The tag list shows the profile's tags; its add button opens the tag picker.
			FragmentTagsList fsv = new FragmentTagsList();
			Bundle bundle = new Bundle();
			bundle.putString("upc", dvd.profileId);
			fsv.setArguments(bundle);
			AppContext.replaceFragment(this, fsv);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.no_tags_available)
					.setMessage(R.string.tags_are_added_via_dvd_profiler_for_windows_select_tools_edit_tags_to_get_started_)
					.setPositiveButton(R.string.ok, new ProfileDialogNoOpListener(this))
					.show();
		}
	}

	/**
	 * The extra key here is the upper-case "UPC", unlike the lower-case "upc" used for the
	 * user-list and personalize screens.
	 */
	final void openFullscreenImage() {
		Intent intent = new Intent(getActivity(), ActivityFullscreenImage.class);
		intent.putExtra("UPC", dvd.profileId);
		startActivity(intent);
	}

	/**
	 * Request code 1 routes the picked id (1, 2 or 3) to handleReviewChoice.
	 */
	final void showReviewChoices() {
		ArrayList<IconChoice> choices = new ArrayList<IconChoice>();
		choices.add(new IconChoice("Rottentomatoes", R.drawable.glyph_reviews_rt, 1));
		choices.add(new IconChoice("Metacritic", R.drawable.glyph_reviews_mc, 2));
		choices.add(new IconChoice("User Reviews", R.drawable.glyph_reviews_user, 3));
		// Request code 1: online reviews
		DialogIconChoices dlg = DialogIconChoices.newInstance(this, 1, "Online Reviews", choices);
		dlg.show(getActivity().getSupportFragmentManager(), "TAGLOL");
	}

	/**
	 * Seeds the dialog with the four current ratings. Each change comes back one at a time through
	 * onReviewChanged.
	 */
	final void showSetReview() {
		DialogSetReview dialog = DialogSetReview.newInstance(dvd.formatTitle(), dvd.filmRating, dvd.videoRating,
				dvd.audioRating, dvd.extrasRating);
		dialog.setListener(this);
		dialog.show(getActivity().getSupportFragmentManager(), "");
	}

	/**
	 * Lists this profile's box set contents by passing the CollectionTypeNone ordinal together
	 * with this id as parentUPC.
	 */
	final void openCollectionList() {
		FragmentCollectionList fcl = new FragmentCollectionList();
		Bundle bundle = new Bundle();
		bundle.putInt("CT", CollectionType.CollectionTypeNone.ordinal());
		bundle.putString("parentUPC", dvd.profileId);
		fcl.setArguments(bundle);
		AppContext.replaceFragment(this, fcl);
	}
	

	/**
	 * Logs a return-loan change carrying the borrower's first and last names when a borrower is
	 * known, then re-reads the profile and saves its row so the loan display and lists reflect it.
	 */
	private void returnLoan() {
		// The first name goes into keys and the last name into values at the same index. With no
		// current borrower, the change is recorded with both lists empty.
		ChangeEntry ce = new ChangeEntry();
		ce.type = ChangeType.ChangeTypeReturnLoan;
		ce.watchDate = new Date();
		DVDUser loanedTo = dvd.getCurrentBorrower();

		if (loanedTo != null) {
			ce.keys.add(loanedTo.firstName);
			ce.values.add(loanedTo.lastName);
		}

		ChangeLog.recordChange(ce, dvd.profileId);

		// The dvd field is replaced by a freshly loaded object before saving, and then
		// updateLoanStatus redraws the loan row from it.
		dvd = AppContext.getActiveDatabase().loadDvdRecord(dvd.profileId, false);
		AppContext.getActiveDatabase().saveDvd(dvd, true, dvd);

		updateLoanStatus();
	}

	/**
	 * Finds the borrower twice: first from the profile, then as the full user record looked up by
	 * first and last name, which supplies the email address. If either lookup gives null, the
	 * method returns without doing anything.
	 */
	private void sendLoanReminder() {
		DVDUser currentBorrower = dvd.getCurrentBorrower();

		if (currentBorrower == null)
			return;

		currentBorrower = AppContext.getActiveDatabase().getDvdProfile().findUser(currentBorrower.firstName,
				currentBorrower.lastName);

		if (currentBorrower == null)
			return;

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/html");

		// The recipient address is the user's email.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { currentBorrower.email });

		// The subject and body come from preferences, falling back to the app defaults. In the
		// body, $fname, $lname, $title, $media, $borrowed and $due are replaced; for example
		// "$title due $due" becomes the formatted title, the word "due" and the long-form due
		// date.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				AppContext.getPrefString("LoanReminderSubject", AppContext.getLoanReminderTitle()));

		emailIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				AppContext
						.getPrefString("LoanReminderMessage", AppContext.getLoanReminderBody())
						.replace("$fname", currentBorrower.firstName)
						.replace("$lname", currentBorrower.lastName)
						.replace("$title", dvd.formatTitle())
						.replace("$media", dvd.getFormatText())
						.replace("$borrowed", AppContext.formatDateLong(dvd.getLastBorrowedDate()))
						.replace("$due", AppContext.formatDateLong(dvd.loanedDue)));

		// Wraps the send intent in a chooser so the user picks which mail app handles it.
		startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}

	/**
	 * The picker opens at the current due date, split into year, month and day by AppContext. The
	 * chosen date goes to ProfileDateSetListener.
	 */
	private void showDueDatePicker() {
		int mYear = AppContext.getYear(dvd.loanedDue);
		int mMonth = AppContext.getMonth(dvd.loanedDue);
		int mDay = AppContext.getDayOfMonth(dvd.loanedDue);

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), new ProfileDateSetListener(this), mYear, mMonth, mDay);
		dialog.show();
	}
	
	/**
	 * A film rating of 0 means no review: the button shows the "set review" text with a disclosure
	 * arrow. Otherwise the text is cleared and the star bitmap becomes the left icon.
	 */
	private void updateReviewButton() {
		AutoResizeCompoundButton button = (AutoResizeCompoundButton) getView().findViewById(R.id.btnSetReview);

		if (dvd.filmRating==0) {
			button.setText(R.string.set_review);
			button.setCompoundDrawablesWithIntrinsicBounds(
					null, null, AppContext.getInstance2().getRawDrawable(R.drawable.glyph_disclosure), null);
		} else {
			button.setText("");
			
			Bitmap b = dvd.getStarBitmap();
			button.leftIcon = b;
			button.rightIcon = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_disclosure);
			// Before the first layout viewHeight is still 0, so intrinsic bounds are used. Once
			// the button has a measured size, resizeDrawables scales both icons to that size.
			if (button.viewHeight > 0) {
				button.resizeDrawables(button.viewWidth, button.viewHeight);
			} else {
				button.setCompoundDrawablesWithIntrinsicBounds(
						new BitmapDrawable(getResources(), b), null, AppContext.getInstance2().getRawDrawable(R.drawable.glyph_disclosure), null);
			}

			button.requestLayout();
		}
	}

	/**
	 * Gives any child fragment the UPC and cache file name arguments and then replaces this
	 * fragment with it.
	 */
	void showFragment(Fragment fragment) {
		Bundle bundle = new Bundle();
		bundle.putString("UPC", dvd.profileId);
		bundle.putString("cacheFileName", cacheFileName);
		fragment.setArguments(bundle);
		AppContext.replaceFragment(this, fragment);
	}

	/**
	 * The string is passed under "linksXML"; handleLinkChoice passes the profile's custom links
	 * here. The title becomes, for example, "My links - " followed by the formatted title.
	 */
	void showLinks(String url, boolean myLinks) {
		FragmentLinkList fll = new FragmentLinkList();
		Bundle bundle = new Bundle();
		bundle.putString("linksXML", url);
		bundle.putString("title", String.format("%s - %s",
				myLinks ? AppContext.getString2(R.string.my_links) : AppContext.getString2(R.string.online_links),
				dvd.formatTitle()));
		bundle.putString("UPC", dvd.profileId);
		fll.setArguments(bundle);
		showFragmentInContainer(fll);
	}

	void showNotesEdit(boolean editMode) {
		FragmentNotesEdit fne = new FragmentNotesEdit();
		Bundle bundle = new Bundle();
		bundle.putString("notes", dvd.getNotesHtml());
		bundle.putString("title", dvd.formatTitle());
		bundle.putString("upc", dvd.profileId);
		bundle.putBoolean("editMode", editMode);
		fne.setArguments(bundle);
		AppContext.replaceFragment(this, fne);
	}

	/**
	 * A null buffer is ignored. Otherwise the images are saved for this id and the cover is
	 * redrawn from the default image path.
	 */
	void saveCoverImage(byte[] buffer) {
		if (buffer != null) {
			DvdRecord.saveImages(buffer, dvd.profileId);
			loadCoverFromFile(DvdRecord.getImagePathDefault(dvd.profileId, true));
		}
	}

	/**
	 * Uses fragment_container when a fragment is already there, otherwise article_fragment. Adding
	 * to the back stack lets Back return to this profile.
	 */
	private void showFragmentInContainer(Fragment fragment) {
		int i = getFragmentManager().findFragmentById(R.id.fragment_container) == null ? R.id.article_fragment : R.id.fragment_container;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(i, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack((String) null);
		ft.commit();
	}

	/**
	 * Becomes true only after a cover bitmap other than the blank placeholder has been set.
	 */
	boolean coverLoaded = false;

	/**
	 * Any exception, such as a missing file, leaves the blank cover image in place of the picture.
	 */
	private void loadCoverFromFile(String filename) {
		try {
			ImageView iv = findImageView(R.id.imgFrontCover);
			FileInputStream fis = new FileInputStream(filename);
			final Bitmap b = BitmapFactory.decodeStream(fis);
			iv.setImageBitmap(b);
			coverLoaded = true;
		} catch (Exception e) {
			findImageView(R.id.imgFrontCover).setImageBitmap(
					AppContext.getInstance2().decodeRawBitmap(R.drawable.cover_blank));
		}
	}

	/**
	 * The ShowCast flag decides whether the credits list opens on cast or on crew. UPC and the
	 * cache file name go along so the list can load the same profile.
	 */
	void showCredits(boolean showCast) {
		Bundle bundle = new Bundle();
		bundle.putString("UPC", dvd.profileId);
		bundle.putString("cacheFileName", cacheFileName);
		bundle.putBoolean("ShowCast", showCast);
		FragmentCreditsList fcl = new FragmentCreditsList();
		fcl.setArguments(bundle);
		AppContext.replaceFragment(this, fcl);
	}

	/**
	 * The values match the IconChoice ids built in showLoanOptions; any other value is ignored.
	 */
	private void handleLoanChoice(int choice) {
		switch (choice) {
		case 1:
			returnLoan();
			break;
		case 2:
			showDueDatePicker();
			break;
		case 3:
			sendLoanReminder();
			break;
		}
	}

	/**
	 * The id, device name and title are URI-encoded into the trailer page address. A loading
	 * dialog is shown before TrailerLaunchTask is started with that address.
	 */
	public void openTrailers() {
		String url = String
				.format("http://www.profiles.example/onlinecollections/iPhone/TrailersInset.aspx?id=%s&device=%s&title=%s",
						Uri.encode(dvd.profileId), Uri.encode(AppContext.getDeviceName()), Uri.encode(dvd.title));
		AppContext.logMessage("Going to " + url);
		progressDialog = LoadingDialog.show(getActivity(), null, null, true);
		new TrailerLaunchTask(this).execute(new String[] { url });
	}
	
	/**
	 * Like the other find helpers, this goes through getView, so it works only after onCreateView
	 * has returned.
	 */
	@Override
	public View findView(int id) {
		return getView().findViewById(id);
	}
	
	/**
	 * Inflates without attaching to the container and gives each button its own listener object
	 * that holds this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		int layout = R.layout.view_dvd_profile;
		
		view = inflater.inflate(layout, container, false);

		((Button)view.findViewById(R.id.btnFullCast)).setOnClickListener(new ProfileReloadClickListener(this));
		((Button)view.findViewById(R.id.btnFullCrew)).setOnClickListener(new ProfileHideListener(this));
		((Button)view.findViewById(R.id.btnFeatures)).setOnClickListener(new ProfileOpenFeaturesListener(this));
		((Button)view.findViewById(R.id.btnDiscs)).setOnClickListener(new ProfileOpenDiscsListener(this));
		((Button)view.findViewById(R.id.btnBoxSetContents)).setOnClickListener(new ProfileCollectionListClickListener(this));
		((ImageButton)view.findViewById(R.id.ibtnReviews)).setOnClickListener(new ProfileReviewChoicesClickListener(this));
		((ImageButton)view.findViewById(R.id.ibtnTrailers)).setOnClickListener(new ProfileTrailersClickListener(this));
		((ImageButton)view.findViewById(R.id.ibtnLinks)).setOnClickListener(new ProfileRefreshClickListener(this));
		((ImageView)view.findViewById(R.id.imgFrontCover)).setOnClickListener(new ProfileIndentClickListener(this));
		((AutoResizeCompoundButton)view.findViewById(R.id.btnSetReview)).setOnClickListener(new ProfileActionClickListener(this));
		((Button)view.findViewById(R.id.btnAddToCollection)).setOnClickListener(new ProfileNotesClickListener(this));
		((Button)view.findViewById(R.id.btnWatch)).setOnClickListener(new ProfileWatchedByClickListener(this));
		((Button)view.findViewById(R.id.btnLoan)).setOnClickListener(new ProfileLoanOptionsClickListener(this));
		((Button)view.findViewById(R.id.btnNotesEdit)).setOnClickListener(new ProfileEnableFlagClickListener(this));
		this.findButtonIn(view, R.id.btnOverviewViewFull).setOnClickListener(new ProfileOverviewClickListener(this));
		((Button)view.findViewById(R.id.btnNotesViewFull)).setOnClickListener(new ProfileDisableFlagClickListener(this));
		
		return view;
	}
	
	/**
	 * The request codes match those used when the dialogs were opened: 1 for reviews, 2 for link
	 * types and 3 for loans. Unknown codes are only logged.
	 */
	@Override
	public void onChoice(int requestCode, int choice) {
		AppContext.logMessage("requestCode:" + requestCode + ", choice ID:" + choice);
		switch (requestCode) {
		case 1: // online reviews
			handleReviewChoice(choice);
			break;
		case 2: // link types
			handleLinkChoice(choice);
			break;
		case 3: // loan options
			handleLoanChoice(choice);
			break;
		}
	}
	
	/**
	 * loadDvd runs first so a profile is held even if the event comes before onStart. Event 1
	 * re-reads the record. Event 2 passes the value to parseBoxSetChildren, applies tags, saves,
	 * and records a set-tags change whose text is joinGenreIds. Event 5 only replaces the
	 * in-memory notes.
	 */
	@Override
	public void onEvent(int what, final String value) {
		AppContext.logMessage("FragmentProfileView handleMessage");
		loadDvd();
		
		if (dvd==null) {
			AppContext.logMessage("DVD is null");
		}
		else {
			AppContext.logMessage("DVD is NOT null");
			
		}		
		
		super.onEvent(what,value);
		
		switch (what) {
		case 1: // refresh
			dvd = AppContext.getActiveDatabase().loadDvdRecord(dvd.profileId, false);
			break;
		case 2: // tags changed
			AppContext.getActiveDatabase().parseBoxSetChildren(value, dvd);
			AppContext.getActiveDatabase().applyTags(dvd);
			AppContext.getActiveDatabase().saveDvd(dvd, true, dvd);
			ChangeEntry ce = new ChangeEntry();
			ce.type = ChangeType.ChangeTypeSetTags;
			ce.text = AppContext.getActiveDatabase().joinGenreIds(dvd);
			ChangeLog.recordChange(ce, dvd.profileId);
			break;
		case 5: // notes changed
			dvd.notes = value;
			break;
		}
	}
	
	/**
	 * Registers for exactly the event ids 1, 2 and 5 that onEvent handles.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		AppContext.logMessage("FragmentProfileView onAttach, registering for messages");
		registerFragment(1);
		registerFragment(2);
		registerFragment(5);
	}
	
	/**
	 * Restores upc and the cache file name after re-creation. onStart overwrites both whenever
	 * arguments exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppContext.logMessage("FragmentProfileView onActivityCreated");
		
		if (savedInstanceState != null) {
			upc = savedInstanceState.getString("UPC");
			cacheFileName = savedInstanceState.getString("cacheFileName");
		}
	}
	
	/**
	 * Menu items are added only for titles whose collection type is not None. Their ids 1 to 3
	 * match onOptionsItemSelected; show-as-action 2 means always shown and 1 means shown if there
	 * is room.
	 */
	@Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		if (!dvd.collectionType.equals(CollectionType.CollectionTypeNone)) {
	        menu.add(0, 1, 0, R.string.move_personalize).setIcon(R.drawable.menu_content_edit).setShowAsAction(2);
	        menu.add(0, 2, 1, R.string.remove_from_collection).setIcon(R.drawable.menu_content_discard).setShowAsAction(1);
	        menu.add(0, 3, 2, R.string.set_tags).setIcon(R.drawable.menu_collections_labels).setShowAsAction(1);
		}
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	
	/**
	 * A row is hidden when trackID is at or past the track count, or when that track is empty.
	 * Otherwise its icon and summary are filled from the AudioInfo.
	 */
	public void setAudioTrackRow(DVDProfile dvd, int trackID, int layoutID, int ivID, int tvID) {
		if (dvd.audioTracks.size() <= trackID) {
			getView().findViewById(layoutID).setVisibility(View.GONE);
		} else if (((AudioInfo) dvd.audioTracks.get(trackID)).isEmpty()) {
			getView().findViewById(layoutID).setVisibility(View.GONE);
		} else {
			getView().findViewById(layoutID).setVisibility(View.VISIBLE);
			((ImageView) getView().findViewById(ivID)).setImageBitmap(((AudioInfo) dvd.audioTracks.get(trackID)).createIcon());
			((TextView) getView().findViewById(tvID)).setText(((AudioInfo) dvd.audioTracks.get(trackID)).getSummary());
		}
	}

	/**
	 * Opens the web view fragment for the given address through showFragmentInContainer, so Back
	 * returns here.
	 */
	public void openWebPage(String url) {
		FragmentWebView fwv = new FragmentWebView();
		Bundle bundle = new Bundle();
		AppContext.logMessage("URL:" + url);
		bundle.putString("URL", url);
		fwv.setArguments(bundle);
		this.showFragmentInContainer(fwv);
	}
	
	/**
	 * Returns true for every item id, including ids this switch does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				openPersonalize();
				break;
			case 2:
				confirmRemove();
				break;
			case 3:
				showTagSelection();
				break;
			}
			
			return true; // This is equivalent to "consuming" the click
			// Return false to let other listeners process the click as well
	}

	@Override
	public Button findButton(int id) {
		return (Button) getView().findViewById(id);
	}

	/**
	 * When custom links exist, a dialog under request code 2 offers online links (1) or my links
	 * (2). Otherwise the online links are fetched straight away.
	 */
	public void chooseLinks() {
		if (dvd.customLinks.length() > 0) { 
			ArrayList<IconChoice> choices = new ArrayList<IconChoice>();
			choices.add(new IconChoice(AppContext.getString2(R.string.online_profile_links),
					R.drawable.glyph_globe, 1));
			choices.add(new IconChoice(AppContext.getString2(R.string.my_links), R.drawable.glyph_links,
					2));
			// Request code 2: link types
			DialogIconChoices dlg = DialogIconChoices.newInstance(this, 2, 
					AppContext.getString2(R.string.link_types), choices);
			dlg.show(getActivity().getSupportFragmentManager(), "");
		} else
			openOnlineLinks();
	}

	/**
	 * Ids 0 to 3 set the film, video, audio and extras ratings, each narrowed to short. The change
	 * entry then carries them in reviewRating, reviewVotes, reviewHelpful and reviewTotal in that
	 * order. An unknown id still records and saves the unchanged values.
	 */
	@Override
	public void onReviewChanged(int id, int rating) {
		switch (id) {
		case 0:
			dvd.filmRating = (short) rating;
			break;
		case 1:
			dvd.videoRating = (short) rating;
			break;
		case 2:
			dvd.audioRating = (short) rating;
			break;
		case 3:
			dvd.extrasRating = (short) rating;
			break;
		}
		updateReviewButton();
		ChangeEntry ce = new ChangeEntry(ChangeType.ChangeTypeSetReview);
		ce.reviewRating = dvd.filmRating;
		ce.reviewVotes = dvd.videoRating;
		ce.reviewHelpful = dvd.audioRating;
		ce.reviewTotal = dvd.extrasRating;
		ChangeLog.recordChange(ce, dvd.profileId);
		AppContext.getActiveDatabase().saveDvd(dvd,true,dvd);
	}

	@Override
	public ImageView findImageView(int id) { return (ImageView) getView().findViewById(id); }

	/**
	 * The folder is the first two characters of the encoded id, so an id "0123456789" gives
	 * ".../01/0123456789.xml". An encoded id shorter than two characters does nothing: no dialog
	 * is shown and no task is started.
	 */
	public void openOnlineLinks() {
		String encoded = Uri.encode(dvd.profileId);

		if (encoded.length() >= 2) {
			String url = String.format("http://www.profiles.example/linksxml/%s/%s.xml", encoded.substring(0, 2), encoded);
			AppContext.logMessage("Going to " + url);
			progressDialog = LoadingDialog.show(getActivity(), null, null, true);
			new ProfileLookupTask(this).execute(new String[] { url });
		}
	}

	@Override
	public TextView findTextView(int id) { return (TextView) getView().findViewById(id); }

	/**
	 * Arguments take precedence over saved state. A pending profile reset clears dvd so loadDvd
	 * reads it again. The cover then follows the coverPath state set by loadDvd.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		AppContext.logMessage("fragmentProfileView onStart");

		Bundle bundle = this.getArguments();

		if (bundle != null) {
			upc = bundle.getString("UPC");
			cacheFileName = bundle.getString("cacheFileName");
		}
		
		// When flagged, drop the DVD record so that it is loaded again below
		
		if (AppContext.getInstance2().profileResetPending) {
			AppContext.getInstance2().profileResetPending = false;
			dvd = null;
		}

		loadDvd();

		if (dvd != null) {
			populateViews();
			// With no local file, the blank cover is shown at once while ProfileImageTask fetches
			// the high-quality image URL.
			if (coverPath == null) {
				findImageView(R.id.imgFrontCover)
				.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(R.drawable.cover_blank));
				new ProfileImageTask(this).execute(new String[] { DvdRecord.getHighQualityImageUrl(dvd.profileId),
				});
			} else if (coverPath == "") {
				// Requests a thumbnail with a 5:7 width to height ratio: a height of 140 gives a
				// width of 100.
				float iHeight = getResources().getDimension(R.dimen.profileViewThumbnailHeight);
				
				Bitmap image = AppContext.getActiveDatabase().getCoverBitmap(dvd.profileId, true, (int)(iHeight/7f*5f), (int)iHeight);
				
				if (image == null) { 
					findImageView(R.id.imgFrontCover).setImageBitmap(
							AppContext.getInstance2().decodeRawBitmap(R.drawable.cover_blank));					
				} else {
					findImageView(R.id.imgFrontCover).setImageBitmap(image);
					coverLoaded = true;
				}
			} else 
				loadCoverFromFile(coverPath);
		}

		// Clears the activity title. setHasOptionsMenu makes onCreateOptionsMenu run, and that
		// method reads dvd, so it is called after loading.
		getActivity().setTitle("");
		this.setHasOptionsMenu(true);
	}


	/**
	 * Choice 2 shows the profile's own links. Every other id, including 1, fetches the online
	 * links.
	 */
	public void handleLinkChoice(int choiceID) {
		if (choiceID == 2)
			showLinks(dvd.customLinks, true);
		else
			openOnlineLinks();
	}

	/**
	 * Stores UPC only when a profile is held; the keys match those read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		AppContext.logMessage("FragmentProfileView onSaveInstanceState");

		if (dvd != null)
			outState.putString("UPC", dvd.profileId);
		outState.putString("cacheFileName", cacheFileName);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Choices 1 and 2 open the same links page with different site codes, and choice 3 opens the
	 * reviews page. The title is URI-encoded in each address, and other ids open nothing.
	 */
	public void handleReviewChoice(int choiceID) {
		switch (choiceID) {
		case 1:
			openWebPage(String.format("%s?site=RT&id=%s&title=%s", "http://www.profiles.example/ProfileLinksInset.aspx",
					dvd.profileId, Uri.encode(dvd.title)));
			break;
		case 2:
			openWebPage(String.format("%s?site=MC&id=%s&title=%s", "http://www.profiles.example/ProfileLinksInset.aspx",
					dvd.profileId, Uri.encode(dvd.title)));
			break;
		case 3:
			openWebPage(String.format("%s?id=%s&title=%s", "http://www.profiles.example/ProfileReviews.aspx",
					dvd.profileId, Uri.encode(dvd.title)));
			break;
		}
	}


	/**
	 * Refreshes the views each time the screen returns, for example after the personalize or user
	 * list activity finishes. Because it also runs right after onStart, the first display fills
	 * the views twice.
	 */
	@Override
	public void onResume() {
		AppContext.logMessage("FragmentProfileView onResume");
    	super.onResume();
    	populateViews();
	}
}
