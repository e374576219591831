/*
 * Pushes locally recorded collection edits to the server on a background thread, between a start
 * and an end mobile-sync request. It first sends each unapplied entry of the global change log,
 * then each queued change file in the changes directory, then every edited user. When a send
 * fails, the worker publishes the error text and polls the collection's pause flag until the
 * UI-thread handler resumes it. A busy collection ends the change and user loops early. On
 * completion the progress listener is told that the send-changes step is done.
 */
package com.fennevio.dvdprofiler.Model.sync;

import android.os.AsyncTask;

import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.constants.DBSyncStep;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.File;
import java.io.IOException;

public class ChangeSyncTask extends AsyncTask<String, String, Integer> {
    /**
     * Shared with the UI thread: the worker polls its pause and busy flags, and showSendProgress
     * resumes it.
     */
    final CollectionSync collection;

    public ChangeSyncTask(CollectionSync collection) {
        this.collection = collection;
    }

    /**
     * Runs on the worker thread and ignores its arguments; it returns null, so onPostExecute
     * always receives null.
     */
    protected Integer sendChanges(String... changeMessage) {
        collection.sendRequest(SyncCommand.sccStartMobileSync);
        ChangeLog2 changeLog = collection.getSettings();
        for (CollectionChange change : changeLog.changes) {
            if (change.applied) continue;
            // Kept before apply, which may give the change a new dvd id; the propagation below
            // depends on it.
            String oldDvdId=change.dvdId;
            try {
                change.apply();
            } catch (Exception e) {
                // A failed apply is tried once more, and only a second failure reaches the user.
                try {
                    change.apply();
                } catch (Exception ignored) {
                    String response = String.format(AppContext.getString2(R.string.unable_to_send_change_s), ignored.getMessage());
                    // After the error text is published, the worker polls isPaused every half
                    // second and moves on once showSendProgress resumes syncing or the thread is
                    // interrupted.
                    collection.startSyncing();
                    publishProgress(response);
                    while (collection.isPaused() ) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e2) {
                            break;
                        }
                    }
                }
            }

            //point the other changes of this dvd at its new id
            if (oldDvdId!=null && !oldDvdId.equals(change.dvdId)) {
                // Example: if apply turned id X into Y, every log entry still holding X now holds
                // Y.
                for (CollectionChange propagatedChange : changeLog.changes)  if (oldDvdId.equals(propagatedChange.dvdId)) propagatedChange.dvdId=change.dvdId;
            }
            // Leaving here skips the remaining log entries, but the log is still saved and the
            // queued files are still sent.
            if (collection.isBusy()) break;
        }
        try {
            // Saved even after an early exit, so rewritten dvd ids are kept.
            changeLog.saveToFile(collection.getGlobalChangesPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        //send queued change files
        File[] gridFiles = new File(collection.getChangesDir()).listFiles();
        if (gridFiles!=null) {
            for (File temp:gridFiles) {
                ChangeLog changeFile =new ChangeLog();
                // The file name minus .chg names the entry to submit, so 1234.chg is submitted as
                // 1234, and the file is then saved back.
                String gridEntry=temp.getName().replace(".chg","");
                try {

                    changeFile.load(temp.toString());
                    changeFile.submitChanges(gridEntry);
                    changeFile.save(temp.toString());
                } catch (Exception e) {
                    // Unlike log entries, a failed file is not retried, but the same
                    // publish-and-wait pause follows.
                    String response = String.format(AppContext.getString2(R.string.unable_to_send_change_s), e.getMessage());
                    collection.startSyncing();
                    publishProgress(response);
                    while (collection.isPaused() ) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e2) {
                            break;
                        }
                    }
                }
            }
        }

        for(DVDUser temp:collection.getDvdProfile().users) {
            if (temp.isEdited) {
                collection.sendUser(temp.firstName, temp.lastName, temp.firstName, temp.lastName);
            }
            if (collection.isBusy()) break;
        }
        // Also reached after an early exit from either loop, so the session begun by
        // sccStartMobileSync is always closed.
        collection.sendRequest(SyncCommand.sccEndMobileSync);
        return null;
    }

    protected void finishSending(Integer result) {
        super.onPostExecute(result);
        if (collection.progressListener != null)
            collection.progressListener.onItemRemoved(DBSyncStep.DBSyncProgressStepSendChanges);

    }

    /**
     * A confirmed question resumes syncing at once. Otherwise the listener's dialog decides: its
     * Yes resumes, its No marks the collection busy, which ends the send loops. With no listener,
     * syncing resumes so the worker thread is not left waiting.
     */
    protected void showSendProgress(String... values) {
        super.onProgressUpdate(values);
        if (collection.progressListener!=null) {
            // values[0] is the error text published by sendChanges.
            if (collection.progressListener.isNameValid(values[0])) {
                collection.stopSyncing();
            }
        } else {
            collection.stopSyncing();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        return sendChanges(params);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        finishSending(integer);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showSendProgress(values);
    }
}
