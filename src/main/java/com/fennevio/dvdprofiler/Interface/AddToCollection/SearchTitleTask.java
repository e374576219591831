/*
 * Hands the downloaded bytes of a title search, together with the query text, to the fragment. Any
 * exception thrown while the fragment handles them shows the internet error instead.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import com.fennevio.dvdprofiler.util.BackgroundTask;

public class SearchTitleTask extends BackgroundTask {

    final FragmentAddSearchResults fragment;
    /**
     * The query is passed through unchanged and stays null unless it is set before the response
     * arrives.
     */
    public String query = null;

    public SearchTitleTask(FragmentAddSearchResults fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(Object response) {

        byte[] data = (byte[]) response;
        handleResponse(data);

    }


    protected void handleResponse(byte[] data) {
        try {
            fragment.onDetailsDownloaded(query, data);
        } catch (Exception e) {
            fragment.showInternetError();
        }
    }


}
