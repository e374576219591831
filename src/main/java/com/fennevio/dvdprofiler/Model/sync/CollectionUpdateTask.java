/*
 * Runs one sync command against the server on a background thread, then hands the outcome to the
 * collection model on the UI thread. The worker posts the request and retries lost connections.
 * When a progress listener is set, it asks the user whether to retry, and it calls autoLogin once
 * if the session key is rejected. On an OK result it parses the response by command: profiles,
 * cover images, a basic collection list stored in batches, or a hash list compared with local data
 * to find stale profiles. Published values are percentages except -1 and -2, which trigger the
 * retry question and the can't-connect message. The waiting flag links the worker to the retry
 * question.
 */
package com.fennevio.dvdprofiler.Model.sync;

import android.os.AsyncTask;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class CollectionUpdateTask extends AsyncTask<Integer, Integer, Void> {
    final CollectionSync model;
    /**
     * Selects how an OK response is parsed and is passed on to processResponse.
     */
    private SyncCommand command;
    /**
     * Replaced by rewriteSyncBlob after a successful autoLogin, so the repeated request uses the
     * new key.
     */
    private byte[] sessionKey;
    /**
     * Set only when parsing a profile or cover-image response throws IOException; when non-null,
     * finishUpdate shows an error message instead of calling processResponse.
     */
    public Exception error=null;
    CollectionListener listener=null;
    DVDProfile currentDvd = null;
    /**
     * Shared by the worker, which polls it during the retry question, and showProgress, which
     * clears it; both go through the synchronized accessors.
     */
    private boolean waiting=false;
    private boolean interrupted=false;
    /**
     * The first execute parameter, passed to openPostConnection on every attempt.
     */
    private int progress;
    public String serverMessage=null;
    public ArrayList items=null;
    /**
     * Together with serverResponse and responseCode, this holds the outcome of the latest attempt,
     * which is handed to processResponse on the UI thread.
     */
    private BinaryInputStream response;
    private SyncServerResult serverResponse;
    private int responseCode;

    public ArrayList updatedDvds =null;

    public CollectionUpdateTask(CollectionSync model, SyncCommand command, CollectionListener listener, byte[] sessionKey) {
        this.model = model;
        this.command = command;
        this.sessionKey = sessionKey;
        this.listener = listener;
    }

    private void setWaiting(boolean waiting) {synchronized (this) {this.waiting=waiting;}}

    /**
     * Stores each profile of a basic collection list and maps item progress onto the range 20 to
     * 100 percent.
     */
    private void readDvds(BinaryInputStream inStream) {
        long startTime = System.nanoTime();						//debug timer
        model.getDatabase().beginTransaction();
        try {
            int count = inStream.readInt();
            // Example: 400 items give an interval of 10, so progress is published at n = 0, 10, 20
            // and so on; 10,000 items give 250, which is clamped to 100, and fewer than 80 items
            // give 1.
            int updateInterval=count/40;						//for 50 items update every 2%
            if (updateInterval<1) updateInterval=1;
            if (updateInterval>100) updateInterval=100;

            inStream.readString();			//unused
            for (int n=0;n< count;n++) {
                currentDvd=new DVDProfile();
                currentDvd.readProfile(inStream,false,false);
                // Each record is a profile, a text field and a creation date, read in that order
                // to stay aligned with the stream.
                String unusedText = inStream.readString();
                currentDvd.unusedText =unusedText;

                currentDvd.created = inStream.readDate();


                //commit in batches of 20
                if ((n % 20)==19) {
                    model.getDatabase().setTransactionSuccessful();
                    model.getDatabase().endTransaction();
                    model.getDatabase().beginTransaction();
                }

                if ((n% updateInterval) ==0) {
                    // Example: with 400 items, n = 200 gives 20 + 80*200/400 = 60 percent.
                    publishProgress((int)(20+ (80f *n)/count));
                    AppContext.logMessage("Percent done: " + (int)(20+ (80f *n)/count) + "");
                }

                currentDvd.collectionType = model.getCollectionType(currentDvd.profileId);
                model.saveDvd(currentDvd,false, null);
                model.updateServerImageDate(currentDvd);
            }
        } catch (IOException e) {
			AppContext.printError(e);
		} finally {
            // Runs even after a read error, so profiles saved up to that point are committed
            // rather than rolled back.
            model.getDatabase().setTransactionSuccessful();
            model.getDatabase().endTransaction();
        }
        long endTime = System.nanoTime();
        double elapsed = (endTime - startTime) / 1E9;
        AppContext.logMessage(String.format("Total time elapsed: %.2f", elapsed));
    }

    /**
     * Makes one attempt; when called with false and no connection is made, it makes exactly one
     * more with true, so at most two attempts in all.
     */
    private void requestWithRetry(boolean shouldRetry) {
        serverResponse = SyncServerResult.ssrNoConnection;
        try {
            HttpURLConnection connection = model.openPostConnection(progress, sessionKey);
            try {
                responseCode = connection.getResponseCode();
                response = model.readResponse(connection);
            } finally {
                // The body is fully read by readResponse before disconnecting, and the
                // result code is then read from that stream.
                connection.disconnect();
            }
            int ecode = response.readInt();
            // The first int of the body is the result code, used as an ordinal into
            // SyncServerResult.
            serverResponse = SyncServerResult.values()[ecode];
        } catch ( MalformedURLException e) {
            serverResponse = SyncServerResult.ssrGeneralError;
        } catch ( SocketException | ConnectTimeoutException | SocketTimeoutException e) {
            serverResponse = SyncServerResult.ssrNoConnection;
        } catch ( IOException e) {
            serverResponse = SyncServerResult.ssrGeneralError;
        }

        if (!shouldRetry && serverResponse == SyncServerResult.ssrNoConnection) {
            requestWithRetry(true);
        }
    }

    private boolean isWaiting() {synchronized (this) {return waiting;}}

    protected Void processInBackground(Integer ... params) {

        this.progress=params[0];
        AppContext.logMessage("Starting doInBackground: " + command);
        // Up to two attempts here and two more below, four in all, before the user is asked.
        requestWithRetry(false);

        //couldn't connect the first time. try again.
        if(serverResponse == SyncServerResult.ssrNoConnection){
            requestWithRetry(false);
        }

        //still couldn't connect. allow user to retry
        if ((serverResponse == SyncServerResult.ssrNoConnection) && (model.progressListener != null))  {
            // Set before publishing, so showProgress cannot clear it before the polling loop
            // begins.
            setWaiting(true);			//wait until the user answers or the thread is interrupted
            publishProgress(new Integer[]{-1});			//pop up dialog
            while (isWaiting()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    interrupted=true;
                    break;
                }
            }
            // The user's answer leads to a single attempt; a decline or an interrupt leaves
            // serverResponse at ssrNoConnection.
            if (!interrupted)		requestWithRetry(true);//request again as long as user hasn't clicked cancel
        }

        if (serverResponse == SyncServerResult.ssrNoConnection) {
            // -2 makes showProgress display the can't-connect message.
            if (model.progressListener != null)  publishProgress(new Integer[]{-2});
        } else {
            if (serverResponse == SyncServerResult.ssrInvalidSessionKey) {
                try {
                    // If autoLogin succeeds, the request is repeated with a rewritten key;
                    // otherwise, or on IOException, the rejected result stays.
                    if (model.autoLogin()) {
                        sessionKey = model.rewriteSyncBlob(sessionKey);
                        requestWithRetry(false);
                    }
                } catch (IOException ignored) {
                }
            }

            AppContext.logMessage("serverResponse:" + serverResponse);
            if (serverResponse.equals(SyncServerResult.ssrOK)) {
                switch (command) {
                    case sccGetDVDs:
                        try {
                            model.readProfiles(items, listener, response);
                            if (items.size() == 0) model.runDatabaseCleanup();
                        } catch (IOException e) {
							AppContext.printError(e);
                            error = e;
                        }
                        AppContext.logMessage(model.pendingDownloads + " / " + model.downloadCount);
                        // The downloadCount check avoids dividing by zero; for example, 3 pending
                        // of 12 gives 25 percent.
                        if (model.downloadCount > 0)
                            publishProgress((int) ((100* model.pendingDownloads) / model.downloadCount));
                        break;
                    case sccGetCoverImages:
                        try {
                            model.receiveProfileImages(items, listener, response);
                        } catch (IOException e) {
							AppContext.printError(e);
                            error = e;
                        }
                        // Same guard and integer percentage, here errorCount out of retryCount.
                        if (model.retryCount > 0)
                            publishProgress((int) ((100* model.errorCount) / model.retryCount));
                        break;
                    case sccGetCollListBasic:
                        readDvds(response);
                        break;
                    case sccGetCollListBasicHash:
                        readCollectionHashes(response);
                        break;
                    default:
                        break;
                }
            }
        }
        return null;
    }




    /**
     * Reads the server's hash list, removes obsolete local DVDs and fetches the profiles found out
     * of date. The stream order is fixed: a skipped string, the item count and its UPC, hash and
     * date triples, then the collection settings.
     */
    public void readCollectionHashes(BinaryInputStream inStream) {
        AppContext.logMessage("processGetListBasicHash starting");

        HashMap<String,String> oldHashes=new HashMap<String, String>();
        HashMap<String,Date> oldDates= new HashMap<String,Date>();
        HashMap<String,String> oldImageHashes=new HashMap<String, String>();
        HashMap<String,Date> oldImageDates= new HashMap<String,Date>();
        try {
            inStream.readString();

            AppContext.startTimer();
            int itemCount = inStream.readInt();



            for (int x = 0; x< itemCount; x++) {
                String existingUpc = inStream.readString();
                String md5= inStream.readString();
                Date dvdDate = inStream.readDate();

                // Entries with an empty UPC are dropped, and a repeated UPC keeps its last hash
                // and date.
                if (existingUpc.length()>0) {
                    oldHashes.put(existingUpc, md5);
                    oldDates.put(existingUpc, dvdDate);
                }
            }

            AppContext.logElapsed();
            AppContext.logMessage("read hashes");
            // The settings follow the hash triples in the same stream and are saved to the
            // excluded-entries path.
            model.getCollectionSettings().readFromStream(inStream);
            model.getCollectionSettings().saveToFile(model.getExcludedPath());

            AppContext.logMessage("read excludedentries");

            // The two image maps start empty and are filled from local data, while oldHashes and
            // oldDates hold the server's values.
            model.loadLocalHashes(oldImageHashes,oldImageDates);

            AppContext.logMessage("got hashes and image dates");
            model.deleteObsoleteDVDs(oldImageHashes, oldHashes);
            AppContext.logMessage("removed obsolete from client");
            ArrayList<String>outOfDate =model.findChangedProfiles(oldImageHashes,oldHashes,oldImageDates,oldDates);
            AppContext.logMessage("got ood from client");


            // 20 marks the end of the comparison phase; readDvds reports from 20 upward.
            publishProgress(new Integer[] {20});

            AppContext.logMessage("getCollListBasic starting");
            model.fetchBasicCollection(outOfDate, listener);

            for(String item:outOfDate){
                AppContext.logMessage("ood:" + item);
            }
        } catch (IOException e) {
			AppContext.printError(e);
        }

    }

    /**
     * Only the profile and cover-image parsers set error, so other commands always reach
     * processResponse; if processResponse throws, the listener gets ssrGeneralError.
     */
    protected void finishUpdate(Void voids) {
        if (error==null) {
            try {
                model.processResponse(serverResponse, listener, this, command, responseCode, response);
            } catch ( Exception e) {
                if (listener!=null) listener.onCollectionItemChanged(command, SyncServerResult.ssrGeneralError);
            }
        } else {
            // The message is shown only when a progress listener is attached.
            if (model.progressListener != null) model.progressListener.onNameChanged("Error updating collection. If this error persists, please check your PC database for errors or try another connection method.");
        }
    }


    protected void showProgress(Integer... values) {
        // -1 and -2 are dialog signals, not percentages, yet they still reach onProgress below as
        // -0.01 and -0.02.
        if (values[0]==-1) {
            // The worker publishes -1 and -2 only when a progress listener is set, so no null
            // check is made here. interrupted is written before waiting is cleared, so it is
            // settled by the time the worker's loop ends.
            if (model.progressListener.isNameValid(AppContext.getString2(R.string.retry_))) {
                interrupted=false;
                setWaiting(false);
            } else {
                interrupted=true;
                setWaiting(false);
            }
        } else if (values[0]==-2) {
            model.progressListener.onNameChanged(AppContext.getString2(R.string.can_t_connect));
        }

        // Percentages are scaled to the range 0 to 1, so 60 becomes 0.6.
        if (model.progressListener != null) model.progressListener.onProgress(values[0]/100f);

    }

    @Override
    protected Void doInBackground(Integer... params) {
        return processInBackground(params);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishUpdate(aVoid);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);

    }
}
