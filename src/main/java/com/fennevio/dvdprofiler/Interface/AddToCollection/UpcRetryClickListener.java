/*
 * Handles a retry click by calling startBarcodeScan on the UPC fragment, which restarts the
 * barcode scan.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;

class UpcRetryClickListener implements View.OnClickListener {

    final FragmentAddByUPC upcFragment;
    
    UpcRetryClickListener(final FragmentAddByUPC upcFragment) {
        this.upcFragment = upcFragment;
    }
    
    @Override
    public void onClick(View v) {
        upcFragment.startBarcodeScan();
    }
    
}
