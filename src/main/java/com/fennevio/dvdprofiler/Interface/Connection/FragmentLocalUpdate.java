/*
 * Runs a local collection update as a queue of sync phases, started one at a time, and shows each
 * phase's progress on screen. startUpdate fills the queue with scan, profiles and images, then
 * calls startNextTask. startNextTask hands the head phase to the active database's startSync, with
 * this fragment as the listener. The database reports progress through onItemMoved and the end of
 * a phase through onItemChanged, which marks the phase done and calls startNextTask again. The
 * queue therefore drains through callbacks, not a loop, and a completion dialog appears once it is
 * empty. The database busy flag, cleared in startUpdate and set in onPause, can hold back the next
 * start.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class FragmentLocalUpdate extends RootFragment implements ListChangeListener {

    /**
     * Raw list of SyncPhase values in run order; index 0 is the phase being started, removed once
     * startSync returns without throwing.
     */
    public ArrayList pendingTasks = new ArrayList();
    private SyncPhase currentTask = SyncPhase.None;

    boolean updating = false;

    /**
     * The Update button is disabled here because another click would append three more phases
     * behind the ones already queued.
     */
    final void startUpdate(){
        getView().setKeepScreenOn(true);
        updating= true;
        // Must come before startNextTask, which returns without starting anything while isBusy
        // reports true.
        AppContext.getActiveDatabase().clearBusy();
        findButton(R.id.btnUpdate).setEnabled(false);
        findTextView(R.id.tvMessage1).setText(R.string.updating_your_collection_);
        findTextView(R.id.tvMessage2).setVisibility(View.GONE);
        findView(R.id.pnlProgress).setVisibility(View.VISIBLE);
        pendingTasks.add(SyncPhase.ScanForUpdates);
        pendingTasks.add(SyncPhase.UpdateProfiles);
        pendingTasks.add(SyncPhase.UpdateImages);
        this.startNextTask();
    }

    /**
     * Pauses the running update while the prompt shows; the Yes and No buttons hand control to the
     * listeners, which cancel it or let it go on.
     */
    final void confirmCancel() {
        AppContext.getActiveDatabase().startSyncing();
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(getActivity());
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setTitle(R.string.update_in_progress);
        ad.setMessage(R.string.cancel_update_);
        // Both listeners get this fragment, so the choice made in the dialog acts on this screen
        // once it closes.
        ad.setPositiveButton(R.string.yes,new LocalUpdateExitListener(this));
        ad.setNegativeButton(R.string.no,new LocalUpdateKeepScreenListener(this));
        ad.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_conn_update_local, container, false);
        findButtonIn(view, R.id.btnCancel).setOnClickListener(new LocalUpdateButtonListener(this));
        findButtonIn(view,R.id.btnUpdate).setOnClickListener(new LocalUpdateStartListener(this));
        return  view;
    }

    @Override
    public void onRangeChanged(int positionStart, int itemCount) {
    }

    @Override
    public void onItemChanged(SyncPhase eventType) {
        switch (eventType){
            case UpdateProfiles:
                findProgressBar(R.id.pbUpdatingProfiles).setVisibility(View.GONE);
                findImageView(R.id.ivUpdatingProfilesDone).setVisibility(View.VISIBLE);
                break;
            case UpdateImages:
                findProgressBar(R.id.pbUpdatingImages).setVisibility(View.GONE);
                findImageView(R.id.ivUpdatingImagesDone).setVisibility(View.VISIBLE);
                break;
            case ScanForUpdates:
                findProgressBar(R.id.pbChecking).setVisibility(View.GONE);
                findImageView(R.id.ivCheckingDone).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        this.startNextTask();
    }

    @Override
    public void onItemMoved(SyncPhase eventType, int sub_id) {
        switch (eventType){
            case UpdateProfiles:
                findProgressBar(R.id.pbUpdatingProfiles).setProgress(sub_id);
                break;
            case UpdateImages:
                findProgressBar(R.id.pbUpdatingImages).setProgress(sub_id);
                break;
        }
    }

    // Starts the next queued task, or reports completion when the queue is empty
    public void startNextTask() {
        if(pendingTasks!=null && pendingTasks.size()>0) {
            try {
                AppContext.logMessage("Starting task:" + ((SyncPhase)pendingTasks.get(0)).toString());
                currentTask = (SyncPhase)pendingTasks.get(0);
                this.showTaskStarted(currentTask);
                // While busy, the head phase stays queued, so the next call to startNextTask tries
                // the same phase again.
                if(AppContext.getActiveDatabase().isBusy()){
                    return;
                }
                AppContext.getActiveDatabase().startSync(currentTask, this);
            } catch (Exception e) {
                // Any exception from logging, the UI or startSync drops the head phase and
                // recurses. If all three phases fail, the recursion ends in the completion dialog.
                e.printStackTrace();
                pendingTasks.remove(0);
                this.startNextTask();
                return;
            }
            // Only reached when the task started. A failing phase is dropped above, and the queue
            // moves on at once.
            pendingTasks.remove(0);
        } else {
            // DONE
            AlertDialog.Builder ad;
            ad = new AlertDialog.Builder(this.getActivity());
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setTitle(R.string.update_complete);
            ad.setMessage(AppContext.getString2(R.string.collection_download_complete_));
            ad.setPositiveButton(R.string.ok,new LocalUpdateFinishListener(this));
            ad.show();
        }
    }

    /**
     * Only the profile and image phases reveal a spinner here; pbChecking is only touched when the
     * scan completes.
     */
    public void showTaskStarted(SyncPhase t){
        switch (t){
            case ScanForUpdates:
                break;
            case UpdateProfiles:
                findProgressBar(R.id.pbUpdatingProfiles).setVisibility(View.VISIBLE);
                break;
            case UpdateImages:
                findProgressBar(R.id.pbUpdatingImages).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking busy on pause stops a callback that arrives after pause from starting a new
        // phase.
        AppContext.getActiveDatabase().markBusy();
    }
}
