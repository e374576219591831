/*
 * Runs an upload or a download of the collection as a queue of sync phases, showing per-phase
 * progress and a local-versus-online summary. startUpload or startDownload fills pendingTasks and
 * calls startNextTask, which hands the head phase to the active database's startSync with this
 * fragment as listener. The database reports back through the ListChangeListener callbacks:
 * onItemMoved moves progress bars, onItemChanged marks a phase done and starts the next one, and
 * onRangeChanged asks for a retry. The database's busy flag is shared state that pauses the queue,
 * set on errors and on pause and cleared when an update begins.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class FragmentDPOUpdate extends RootFragment implements ListChangeListener {

	/**
	 * True from beginUpdate until onPause; while set, the back key asks for confirmation instead
	 * of closing the activity.
	 */
	boolean updating = false;
	/**
	 * Set to the head phase each time startNextTask starts one.
	 */
	SyncPhase currentTask = SyncPhase.None;

	private String dialogTitle = null;
	private String dialogMessage = null;
	/**
	 * These four lists are parallel: index n holds the panel, label, local value and online value
	 * views of custom slot n, in the order onStart registers them.
	 */
	private ArrayList summaryRows = new ArrayList();
	private ArrayList summaryLabels = new ArrayList();
	private ArrayList localValues = new ArrayList();
	private ArrayList onlineValues = new ArrayList();

	/**
	 * Queue of phases still to run; the head is the phase being started and is removed once
	 * startSync returns or throws. A null or empty queue means the update is finished.
	 */
	public ArrayList pendingTasks = null;

	/**
	 * Shared setup for both directions; it must run before the queue is built because it copies
	 * the toggle into dirty, which decides whether the update phases are queued.
	 */
	private void beginUpdate() {
		getView().setKeepScreenOn(true);
		// Clearing busy lets the first startNextTask run, since it returns early while the
		// database is busy.
		AppContext.getActiveDatabase().clearBusy();
		updating = true;

		this.findButton(R.id.btnUpload).setEnabled(false);
		this.findButton(R.id.btnDownload).setEnabled(false);
		this.findToggleButton(R.id.tbtnGetFennevioUpdates).setEnabled(false);
		ToggleButton tbtnGetFennevioUpdates = (ToggleButton) this.getView().findViewById(R.id.tbtnGetFennevioUpdates);

		AppContext.getActiveDatabase().dirty = tbtnGetFennevioUpdates.isChecked();

		this.findTextView(R.id.tvLastUploaded).setVisibility(View.GONE);
		this.getView().findViewById(R.id.pnlStats).setVisibility(View.GONE);
	}

	/**
	 * With the toggle on, the queue is ScanForUpdates, UpdateProfiles, UpdateImages, then the
	 * three upload phases, six in all; with it off, only the three upload phases run.
	 */
	final void startUpload() {
		this.dialogTitle = AppContext.getString2(R.string.collection_upload);
		this.dialogMessage = AppContext.getString2(R.string.collection_upload_complete_);

		this.beginUpdate();
		this.getView().findViewById(R.id.pnlProgressUpload).setVisibility(View.VISIBLE);

		this.pendingTasks = new ArrayList();
		if (AppContext.getActiveDatabase().dirty) {
			this.pendingTasks.add(SyncPhase.ScanForUpdates);
			this.pendingTasks.add(SyncPhase.UpdateProfiles);
			this.pendingTasks.add(SyncPhase.UpdateImages);
		}

		this.pendingTasks.add(SyncPhase.ScanCollectionForUpload);
		this.pendingTasks.add(SyncPhase.UploadChanges);
		this.pendingTasks.add(SyncPhase.UploadProfiles);

		this.startNextTask();
	}

	/**
	 * Download runs its own three phases first and appends the three update phases only when dirty
	 * is set, the reverse of the upload order.
	 */
	final void startDownload() {
		this.dialogTitle = AppContext.getString2(R.string.collection_download);
		this.dialogMessage = AppContext.getString2(R.string.collection_download_complete_);

		this.beginUpdate();
		this.getView().findViewById(R.id.pnlProgressDownload).setVisibility(View.VISIBLE);
		this.pendingTasks = new ArrayList();

		this.pendingTasks.add(SyncPhase.ScanCollectionForDownload);
		this.pendingTasks.add(SyncPhase.DownloadProfiles);
		this.pendingTasks.add(SyncPhase.DownloadImages);
		if (AppContext.getActiveDatabase().dirty) {

			this.pendingTasks.add(SyncPhase.ScanForUpdates);
			this.pendingTasks.add(SyncPhase.UpdateProfiles);
			this.pendingTasks.add(SyncPhase.UpdateImages);
		}

		this.startNextTask();
	}

	/**
	 * Outside an update the back key closes the hosting activity directly.
	 */
	final void onBackPressed() {
		if (this.updating) {
			this.confirmCancel();
		} else {
			this.getActivity().finish();
		}
	}

	/**
	 * Shows a yes/no dialog; CancelSyncDialogListener and KeepScreenOffListener receive the two
	 * answers.
	 */
	private void confirmCancel() {

		AppContext.getActiveDatabase().startSyncing();
		new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.update_in_progress)
		.setMessage(R.string.cancel_update_)
		.setPositiveButton(R.string.yes, new CancelSyncDialogListener(this))
		.setNegativeButton(R.string.no, new KeepScreenOffListener(this))
		.show();
	}

	/**
	 * Linear scan of the database's downloadQueue returning the first category whose type equals
	 * ct, or null when none matches or the queue is empty.
	 */
	private CollectionCategory findCollectionItem(CollectionType ct){
		Iterator iterator = AppContext.getActiveDatabase().downloadQueue.iterator();
		while (iterator.hasNext()) {
			CollectionCategory i = (CollectionCategory) iterator.next();
			if(i.type.equals(ct)){
				return i;
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rtn = inflater.inflate(R.layout.view_conn_update_dpo, container, false);

		Button btnUpload = (Button) rtn.findViewById(R.id.btnUpload);
		Button btnDownload = (Button) rtn.findViewById(R.id.btnDownload);
		ToggleButton tbtnGetFennevioUpdates = (ToggleButton) rtn.findViewById(R.id.tbtnGetFennevioUpdates);

		// The toggle starts from the stored dirty value, so the choice made in beginUpdate
		// persists between visits.
		tbtnGetFennevioUpdates.setChecked(AppContext.getActiveDatabase().dirty);
		btnUpload.setOnClickListener(new UploadClickListener(this));
		btnDownload.setOnClickListener(new DownloadClickListener(this));
		((Button) rtn.findViewById(R.id.btnCancel)).setOnClickListener(new SyncClickListener(this));

		return rtn;
	}



	/**
	 * Any nonzero end is treated as an error report; start is not read.
	 */
	@Override
	public void onRangeChanged(int start, int end) {
		if (end != 0) {
			// The queue waits for the retry (busy); the sync's worker threads report too, the dialog is shown on the UI thread.
			AppContext.getActiveDatabase().markBusy();
			getActivity().runOnUiThread(new Runnable() { public void run() { showRetryDialog(); } });
		}
	}

	/**
	 * Called when a phase completes. The update phases appear in both the download and upload
	 * panels, so both sets of widgets are switched to their done state.
	 */
	@Override
	public void onItemChanged(SyncPhase index) {
		switch (index) {
		case ScanCollectionForDownload:
			this.findProgressBar(R.id.pbDLScanningCollection).setVisibility(View.GONE);
			this.findImageView(R.id.ivDLScanningCollectionDone).setVisibility(View.VISIBLE);
			break;
		case ScanCollectionForUpload:
			this.findProgressBar(R.id.pbULScanningCollection).setVisibility(View.GONE);
			this.findImageView(R.id.ivULScanningCollectionDone).setVisibility(View.VISIBLE);
			break;
		case DownloadImages:
			this.findProgressBar(R.id.pbDLDownloadingImages).setVisibility(View.GONE);
			this.findImageView(R.id.ivDLDownloadingImagesDone).setVisibility(View.VISIBLE);
			break;
		case DownloadProfiles:
			this.findProgressBar(R.id.pbDLDownloadingProfiles).setVisibility(View.GONE);
			this.findImageView(R.id.ivDLDownloadngProfilesDone).setVisibility(View.VISIBLE);
			break;
		case UpdateImages:
			this.findProgressBar(R.id.pbDLUpdatingImages).setVisibility(View.GONE);
			this.findImageView(R.id.ivDLUpdatingImagesDone).setVisibility(View.VISIBLE);

			this.findProgressBar(R.id.pbULUpdatingImages).setVisibility(View.GONE);
			this.findImageView(R.id.ivULUpdatingImagesDone).setVisibility(View.VISIBLE);
			break;
		case UpdateProfiles:
			this.findProgressBar(R.id.pbDLUpdatingProfiles).setVisibility(View.GONE);
			this.findImageView(R.id.ivDLUpdatingProfilesDone).setVisibility(View.VISIBLE);

			this.findProgressBar(R.id.pbULUpdatingProfiles).setVisibility(View.GONE);
			this.findImageView(R.id.ivULUpdatingProfilesDone).setVisibility(View.VISIBLE);
			break;
		case UploadChanges:
			this.findProgressBar(R.id.pbULUploadingChanges).setVisibility(View.GONE);
			this.findImageView(R.id.ivULUploadingChangesDone).setVisibility(View.VISIBLE);
			break;
		case UploadProfiles:
			this.findProgressBar(R.id.pbULUploadingProfiles).setVisibility(View.GONE);
			this.findImageView(R.id.ivULUploadingProfilesDone).setVisibility(View.VISIBLE);
			break;
		case None:
		default:
			break;
		}

		// Every completion, including None, advances the queue; this is the only place a
		// successfully started phase leads to the next one.
		this.startNextTask();
	}

	/**
	 * Progress reports carry the phase and a position in start. ScanForUpdates shares the
	 * download-profiles bar, and update phases move the bars in both panels.
	 */
	@Override
	public void onItemMoved(SyncPhase index, int start) {
		switch (index) {
		case DownloadProfiles:
		case ScanForUpdates:
			this.findProgressBar(R.id.pbDLDownloadingProfiles).setProgress(start);
			break;
		case DownloadImages:
			this.findProgressBar(R.id.pbDLDownloadingImages).setProgress(start);
			break;
		case UpdateProfiles:
			this.findProgressBar(R.id.pbDLUpdatingProfiles).setProgress(start);
			this.findProgressBar(R.id.pbULUpdatingProfiles).setProgress(start);
			break;
		case UpdateImages:
			this.findProgressBar(R.id.pbDLUpdatingImages).setProgress(start);
			this.findProgressBar(R.id.pbULUpdatingImages).setProgress(start);
			break;
		default:
			break;
		}
	}



	/**
	 * Starts the head phase, or finishes the update when nothing is left.
	 */
	public void startNextTask() {

		if (this.pendingTasks != null && this.pendingTasks.size() > 0) {
			boolean failed = false;
			try {
				// While busy, the pending task stays queued
				if (AppContext.getActiveDatabase().isBusy()) {
					return;
				}

				AppContext.logMessage("Starting task:" + this.pendingTasks.get(0).toString());

				// The head is read but not removed here; while the database is busy, the early
				// return keeps it queued so a later call retries it.
				this.currentTask = (SyncPhase)this.pendingTasks.get(0);
				this.onTaskStarted(this.currentTask);

				AppContext.getActiveDatabase().startSync(this.currentTask, this);
			} catch (Exception e) {
				AppContext.logMessage("Task failed:" + e);
				failed = true;
			}
			// Runs after a successful start and after an exception alike, so a phase is started at
			// most once per call.
			this.pendingTasks.remove(0);
			// A phase that failed to start sends no completion, so the queue advances here.
			if (failed) {
				this.startNextTask();
			}
		} else {
			// Reached when the queue is empty or null: data is reloaded and the collection reset
			// before the completion dialog shows the title and message chosen by startUpload or
			// startDownload.
			AppContext.getActiveDatabase().refreshAll();
			AppContext.resetCollection();
			new AlertDialog.Builder(this.getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(this.dialogTitle)
			.setMessage(this.dialogMessage)
			.setPositiveButton(R.string.ok, new DpoUpdateCancelListener(this))
			.show();
		}
	}

	/**
	 * Only makes a phase's progress bar visible; the two scan phases that have no bar here,
	 * ScanCollectionForDownload and ScanForUpdates, fall through to the no-op cases.
	 */
	public void onTaskStarted(SyncPhase task) {
		switch (task) {
		case DownloadImages:
			this.findProgressBar(R.id.pbDLDownloadingImages).setVisibility(View.VISIBLE);
			break;
		case DownloadProfiles:
			this.findProgressBar(R.id.pbDLDownloadingProfiles).setVisibility(View.VISIBLE);
			break;
		case ScanCollectionForUpload:
			this.findProgressBar(R.id.pbULScanningCollection).setVisibility(View.VISIBLE);
			break;
		case UpdateImages:
			this.findProgressBar(R.id.pbDLUpdatingImages).setVisibility(View.VISIBLE);
			this.findProgressBar(R.id.pbULUpdatingImages).setVisibility(View.VISIBLE);
			break;
		case UpdateProfiles:
			this.findProgressBar(R.id.pbDLUpdatingProfiles).setVisibility(View.VISIBLE);
			this.findProgressBar(R.id.pbULUpdatingProfiles).setVisibility(View.VISIBLE);
			break;
		case UploadChanges:
			this.findProgressBar(R.id.pbULUploadingChanges).setVisibility(View.VISIBLE);
			break;
		case UploadProfiles:
			this.findProgressBar(R.id.pbULUploadingProfiles).setVisibility(View.VISIBLE);
			break;
		case None:
		case ScanCollectionForDownload:
		case ScanForUpdates:
		default:
			break;
		}
	}

	/**
	 * Shown on the UI thread after onRangeChanged has marked the database busy; OK goes to
	 * DpoUpdateConfirmListener, and Cancel has no listener and only closes the dialog.
	 */
	public void showRetryDialog() {
		new AlertDialog.Builder(this.getActivity())
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(this.dialogTitle)
		.setMessage(R.string.connection_error_retry_)
		.setPositiveButton(R.string.ok, new DpoUpdateConfirmListener(this, this))
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

	/**
	 * Looks up the four views of one custom slot and appends them to the parallel lists, so the
	 * call order fixes the slot index.
	 */
	private void addSummaryRow(int pnl, int label, int valYou, int valDpo) {
		this.summaryRows.add(this.getView().findViewById(pnl));
		this.summaryLabels.add((TextView) this.getView().findViewById(label));
		this.localValues.add((TextView) this.getView().findViewById(valYou));
		this.onlineValues.add((TextView) this.getView().findViewById(valDpo));
	}

	/**
	 * The larger side gets a light green background; on a tie neither is coloured. For example,
	 * local 120 and online 95 highlight the local view.
	 */
	private void setSummaryValues(TextView tvYou, TextView tvDpo, int valYou, int valDpo) {
		tvYou.setText(this.formatNumber(valYou));
		tvDpo.setText(this.formatNumber(valDpo));

		if (valYou > valDpo) {
			tvYou.setBackgroundColor(Color.rgb(160, 255, 160));
		} else if (valDpo > valYou) {
			tvDpo.setBackgroundColor(Color.rgb(160, 255, 160));
		}
	}

	/**
	 * Uses the default locale's integer format, so 12345 shows as "12,345" in an English locale.
	 */
	private String formatNumber(int number) {
		return NumberFormat.getIntegerInstance().format(number);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The ten calls must stay in slot order 0 to 9, because the loop below reads the lists by
		// index n.
		this.addSummaryRow(R.id.pnlSumCustom0, R.id.tvSumCustom0, R.id.tvSumThisCustom0, R.id.tvSumOnlineCustom0);
		this.addSummaryRow(R.id.pnlSumCustom1, R.id.tvSumCustom1, R.id.tvSumThisCustom1, R.id.tvSumOnlineCustom1);
		this.addSummaryRow(R.id.pnlSumCustom2, R.id.tvSumCustom2, R.id.tvSumThisCustom2, R.id.tvSumOnlineCustom2);
		this.addSummaryRow(R.id.pnlSumCustom3, R.id.tvSumCustom3, R.id.tvSumThisCustom3, R.id.tvSumOnlineCustom3);
		this.addSummaryRow(R.id.pnlSumCustom4, R.id.tvSumCustom4, R.id.tvSumThisCustom4, R.id.tvSumOnlineCustom4);
		this.addSummaryRow(R.id.pnlSumCustom5, R.id.tvSumCustom5, R.id.tvSumThisCustom5, R.id.tvSumOnlineCustom5);
		this.addSummaryRow(R.id.pnlSumCustom6, R.id.tvSumCustom6, R.id.tvSumThisCustom6, R.id.tvSumOnlineCustom6);
		this.addSummaryRow(R.id.pnlSumCustom7, R.id.tvSumCustom7, R.id.tvSumThisCustom7, R.id.tvSumOnlineCustom7);
		this.addSummaryRow(R.id.pnlSumCustom8, R.id.tvSumCustom8, R.id.tvSumThisCustom8, R.id.tvSumOnlineCustom8);
		this.addSummaryRow(R.id.pnlSumCustom9, R.id.tvSumCustom9, R.id.tvSumThisCustom9, R.id.tvSumOnlineCustom9);

		CollectionSync activeDatabase = AppContext.getActiveDatabase();
		TextView tvLastUploaded = this.findTextView(R.id.tvLastUploaded);
		tvLastUploaded.setText(String.format(AppContext.getString2(R.string.last_uploaded_s),
				AppContext.formatDateShort(activeDatabase.lastSyncDate)));

		// Each total row compares a local count with a field of the database: imageWidth,
		// errorCount2, errorCount3 and pendingCount are shown as the online figures.
		this.setSummaryValues(this.findTextView(R.id.tvSumThisTotal), this.findTextView(R.id.tvSumOnlineTotal), activeDatabase.countCollectionItems(), activeDatabase.imageWidth);
		this.setSummaryValues(this.findTextView(R.id.tvSumThisOwned), this.findTextView(R.id.tvSumOnlineOwned), activeDatabase.getCollectionCount(CollectionType.CollectionTypeOwned), activeDatabase.errorCount2);
		this.setSummaryValues(this.findTextView(R.id.tvSumThisOrdered), this.findTextView(R.id.tvSumOnlineOrdered), activeDatabase.getCollectionCount(CollectionType.CollectionTypeOrdered), activeDatabase.errorCount3);
		this.setSummaryValues(this.findTextView(R.id.tvSumThisWishList), this.findTextView(R.id.tvSumOnlineWishList), activeDatabase.getCollectionCount(CollectionType.CollectionTypeWishList), activeDatabase.pendingCount);

		// For n = 3, the ordinal of CollectionTypeCustom0 plus 3 selects CollectionTypeCustom3.
		for (int n = 0; n < 10; n++) {
			// The ten custom collection types are consecutive, starting at CollectionTypeCustom0
			CollectionType type = CollectionType.values()[CollectionType.CollectionTypeCustom0.ordinal() + n];

			CollectionCategory localCategory = AppContext.getActiveCollection().findCategory(type);
			CollectionCategory serverCategory = this.findCollectionItem(type);

			// A slot is hidden only when neither the local collection nor the download queue has
			// that category.
			if (localCategory == null && serverCategory == null) {
				((View) this.summaryRows.get(n)).setVisibility(View.GONE);
			} else {
				int valYou = activeDatabase.countByCollectionTypeAlt(type);
				// A category missing from the download queue counts as zero online; the label
				// prefers the local category's text and falls back to the online one.
				int valDpo = (serverCategory == null ? 0 : serverCategory.count);
				if (localCategory != null) {
					((TextView) this.summaryLabels.get(n)).setText(localCategory.label);
				} else {
					((TextView) this.summaryLabels.get(n)).setText(serverCategory.label);
				}
				this.setSummaryValues((TextView) this.localValues.get(n), (TextView) this.onlineValues.get(n), valYou, valDpo);
			}
		}
	}

	/**
	 * Clears updating and marks the database busy, so any later startNextTask returns without
	 * starting the queued phase until beginUpdate clears the flag again.
	 */
	@Override
	public void onPause() {
		super.onPause();

		this.updating = false;
		AppContext.getActiveDatabase().markBusy();
	}

}
