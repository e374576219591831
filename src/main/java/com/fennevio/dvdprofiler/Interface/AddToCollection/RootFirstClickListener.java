/*
 * Handles a click by opening the locality picker of the FragmentAddByRoot it was built with.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;

class RootFirstClickListener implements View.OnClickListener {
    final FragmentAddByRoot oRoot;
    
    RootFirstClickListener(final FragmentAddByRoot oRoot) {
        this.oRoot=oRoot;
    }
    
    @Override
    public void onClick(View v) {
    	oRoot.showLocalityPicker();    	
    }    
};
