package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.DialogInterface;

/**
 * Dialog button handler that calls createEntry on the entry fragment.
 */
class CustomEntryConfirmListener implements DialogInterface.OnClickListener {

    final FragmentAddCustomEntry entryFragment;
    
    CustomEntryConfirmListener(final FragmentAddCustomEntry entry) {
        entryFragment = entry;
    }
    
    @Override
    public void onClick(DialogInterface p1, int p2) {
        entryFragment.createEntry();
    }
    
}
