/*
 * Runs one step of collection synchronization off the UI thread and reports its outcome back on
 * the UI thread. A task built with a SyncPhase hands its background work to the CollectionSync
 * manager, and finishTask then tells the listener which phase ended. A task built with a request
 * type instead posts the payload to a sync URL and reads a leading int result code from the reply.
 * For types 1 and 7 it also parses profile data, then waits while the manager is paused.
 * finishTask then passes the reply to manager.handleEvent or reports the failing code through
 * onRangeChanged.
 */
package com.fennevio.dvdprofiler.Model.sync;

import android.os.AsyncTask;

import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.util.BinaryInputStream;

import java.io.IOException;

public class SyncTask extends AsyncTask<Integer, Integer, Void> {
	final CollectionSync manager;
	/**
	 * Only the request constructor sets this field. Phase tasks keep -1, and request tasks keep
	 * taskType None, so they fall through to the network branch of runTask.
	 */
	private int requestType = -1;
	private ListChangeListener callback = null;
	private byte[] payload;
	private SyncPhase taskType = SyncPhase.None;
	private int resultCode;
	private BinaryInputStream response;
	
	public SyncTask(CollectionSync manager, int requestType, ListChangeListener callback, byte[] payload){
		this.manager = manager;
		this.requestType = requestType;
		this.payload = payload;
		this.callback = callback;
	}
	
	public SyncTask(CollectionSync manager, SyncPhase taskType, ListChangeListener callback){
		this.manager = manager;
		this.callback = callback;
		this.taskType = taskType;
	}
	
	protected Void runTask(Integer... params) {
		if (this.taskType.equals(SyncPhase.ScanCollectionForUpload)) {
			manager.runHashSync(callback);
		} else if (this.taskType.equals(SyncPhase.ScanCollectionForDownload)) {
			manager.saveCollectionList(callback);
		} else if (this.taskType.equals(SyncPhase.DownloadProfiles)) {
			// finishTask asks for the first batch; each reply asks for the next (handleEvent case 7)
		} else if (this.taskType.equals(SyncPhase.DownloadImages)) {
			manager.downloadMissingCovers(callback);
		} else if (this.taskType.equals(SyncPhase.ScanForUpdates)) {
			manager.saveImageHashes(callback);
		} else if (this.taskType.equals(SyncPhase.UpdateProfiles)) {
			manager.downloadUpdatedProfiles(callback);
		} else if (this.taskType.equals(SyncPhase.UpdateImages)) {
			manager.applyImageHashes(callback);
		} else if (this.taskType.equals(SyncPhase.UploadChanges)) {
			manager.updateHashesAndUpload(callback);
		} else if (this.taskType.equals(SyncPhase.UploadProfiles)) {
			manager.uploadProfiles(callback);
		} else {
    		// The first execute argument is the timeout. Running a request task with no arguments
    		// fails on this index.
    		int timeout = params[0];
    		String method_url = String.format("%sdvdpro/MyProfiler/Synchronize.aspx", "https://www.collection-sync.example/");
    		
    		// Once the download is complete, requests go to the login URL instead, and type 1
    		// replies are no longer parsed.
    		if( manager.downloadComplete ) {
    			method_url = String.format("%sonlinecollections/iPhone/Login.aspx", "https://www.collection-sync.example/");
    		} 
    		
    		this.response = manager.postRequest(method_url, this.payload, timeout);
    		
    		try {
    			this.resultCode = this.response.readInt();
    		} catch (Exception e) {
    			// Any exception while reading the code sets result 3, so finishTask reports a
    			// failure rather than handing on the reply.
    			this.resultCode = 3;
    		}
    		if (this.requestType == 1) {
    			if (this.resultCode == 0) {
    				if (!manager.downloadComplete) {
    					manager.readProfileData(this.response, this.callback);
    				}
    			}
    		} else if (this.requestType == 7) {
    			// A nonzero code is reported by finishTask, on the UI thread.
    			if (this.resultCode == 0) {
    				manager.readDpoProfiles(this.response, this.callback);
    			}
    		}
    		
    		// Hold the task while synchronization is paused
    		while (manager.isPaused()) {
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e) {
    				// An interrupt ends the wait, so the task can still finish and post its
    				// result.
    				break;
    			}
    		}
		}
		return null;
	}
	
	protected void finishTask(Void mResults) {
		if (this.taskType.equals(SyncPhase.ScanCollectionForUpload)
				|| this.taskType.equals(SyncPhase.ScanCollectionForDownload)) {
			this.callback.onItemChanged(this.taskType);
		} else if (this.taskType.equals(SyncPhase.ScanForUpdates)
				|| this.taskType.equals(SyncPhase.UpdateProfiles)
				|| this.taskType.equals(SyncPhase.UpdateImages)
				|| this.taskType.equals(SyncPhase.UploadChanges)
				|| this.taskType.equals(SyncPhase.UploadProfiles)) {
			this.callback.onItemChanged(this.taskType);
		} else if (this.taskType.equals(SyncPhase.DownloadProfiles)) {
			// With displayed DVDs, an idle manager sends pending deletes, while a busy one only
			// reloads the counts. With none, the listener is told the phase ended.
			if (manager.displayedDvds.size() > 0) {
				if (!manager.isBusy()) {
					manager.sendPendingDeletes(this.callback);
				} else {
					manager.loadCollectionCounts();
				}
			} else {
				this.callback.onItemChanged(SyncPhase.DownloadProfiles);
			}
		} else if (this.taskType.equals(SyncPhase.DownloadImages)) {
			this.callback.onItemChanged(SyncPhase.DownloadImages);
		} else {
			if (this.resultCode == 0) {
	    		manager.handleEvent(requestType, callback, this.response);
			} else {
				this.callback.onRangeChanged(requestType, this.resultCode);
			}
		}
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		// Runs on the AsyncTask worker thread.
		return runTask(params);
	}

	@Override
	protected void onPostExecute(Void results) {
		// Runs on the UI thread after doInBackground returns, so listener callbacks happen there.
		finishTask(results);
	}
}
