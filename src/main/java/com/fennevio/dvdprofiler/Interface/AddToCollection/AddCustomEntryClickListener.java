/*
 * Handles a click on the add-custom-entry button by calling startCustomEntry on the results
 * fragment, which opens the custom-entry activity with its passthrough UPC and title.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;

class AddCustomEntryClickListener implements View.OnClickListener {

    final FragmentAddSearchResults resultsFragment;
    
    AddCustomEntryClickListener(final FragmentAddSearchResults resultsFragment) {
        this.resultsFragment = resultsFragment;
    }
    
    @Override
    public void onClick(View v) {
        resultsFragment.startCustomEntry();        
    }

}
