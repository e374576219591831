package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;

/**
 * Forwards the click to executeSearch on the root fragment.
 */
class RootSecondClickListener implements View.OnClickListener {
    final FragmentAddByRoot oRoot;
    
    RootSecondClickListener(final FragmentAddByRoot oRoot) {
        this.oRoot=oRoot;
    }
    
    @Override
    public void onClick(View v) {
    	oRoot.executeSearch();    	
    }    
};
