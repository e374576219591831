/*
 * Passes the tapped list position to openResult, which uses it to look up the row in the current
 * adapter and open or download its profile.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;
import android.widget.AdapterView;

class ResultItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentAddSearchResults resultsFragment;
    
    ResultItemClickListener(final FragmentAddSearchResults fragment) {
        resultsFragment = fragment;
    }
        
    @Override
    public void onItemClick(AdapterView p1, View p2, int position, long p3) {
        resultsFragment.openResult(p1, position);
    }
}
