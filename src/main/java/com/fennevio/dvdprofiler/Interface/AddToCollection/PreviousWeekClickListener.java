/*
 * Moves the results fragment one week earlier and reloads. It shifts selectedDate back seven days
 * and lowers weekOffset by one, so from This Week one click shows "Last Week".
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;

import com.fennevio.dvdprofiler.util.AppContext;

class PreviousWeekClickListener implements View.OnClickListener {

    final FragmentAddSearchResults resultsFragment;
    
    PreviousWeekClickListener(final FragmentAddSearchResults resultsFragment) {
        this.resultsFragment = resultsFragment;
    }
    
    @Override
    public void onClick(View v) {
        // Both fields must change together, or the label and the range would drift apart.
        resultsFragment.selectedDate = AppContext.addDays(resultsFragment.selectedDate, -7);
        resultsFragment.weekOffset--;
        resultsFragment.loadResults();
    }
}
