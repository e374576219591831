/*
 * Feeds the downloaded bytes of a UPC search to the fragment's readResults through a
 * BinaryInputStream. If reading fails, including when the response is null, the results list is
 * emptied and the retry error is shown.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import com.fennevio.dvdprofiler.util.BackgroundTask;
import com.fennevio.dvdprofiler.util.BinaryInputStream;

import java.io.ByteArrayInputStream;

public class SearchUpcTask extends BackgroundTask {

    final FragmentAddSearchResults fragment;

    public SearchUpcTask(FragmentAddSearchResults fragment) {
        this.fragment = fragment;
    }


    @Override
    protected void onPostExecute(Object response) {

        byte[] data = (byte[]) response;
        parseResults(data);

    }


    protected void parseResults(byte[] data) {
        try {
            fragment.readResults(new BinaryInputStream(new ByteArrayInputStream(data)));
        } catch (Exception error) {
            // an empty adapter clears the list before the error is shown
            try {
                // Failures while clearing the list are swallowed, so showRetryError is still
                // reached.
                final SearchResultsAdapter entries = new SearchResultsAdapter(fragment, fragment.getActivity());
                fragment.resultsList.setAdapter(entries);
                entries.notifyDataSetChanged();
            } catch (Exception ignored) {
            }

            fragment.showRetryError();
        }
    }
}
