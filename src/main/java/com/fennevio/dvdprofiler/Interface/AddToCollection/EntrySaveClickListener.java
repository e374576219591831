/*
 * Handles a click by opening the custom-entry fragment's locality picker. The listener itself
 * creates no entry.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;

class EntrySaveClickListener implements View.OnClickListener {

    final FragmentAddCustomEntry entryFragment;
    
    EntrySaveClickListener(final FragmentAddCustomEntry entry) {
        entryFragment = entry;
    }
    
    @Override
    public void onClick(View v) {
        entryFragment.showLocalityPicker();
    }
    
}
