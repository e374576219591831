package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.DialogInterface;

/**
 * Dialog button handler that also calls createEntry on the entry fragment.
 */
class CustomEntryDismissListener implements DialogInterface.OnClickListener {

    final FragmentAddCustomEntry entryFragment;
    
    CustomEntryDismissListener(final FragmentAddCustomEntry entry) {
        entryFragment = entry;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        entryFragment.createEntry();
    }
    
};
