/*
 * Moves the results fragment one week later and reloads. It shifts selectedDate by seven days and
 * raises weekOffset by one, so from This Week one click shows "Next Week".
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;

import com.fennevio.dvdprofiler.util.AppContext;

class NextWeekClickListener implements View.OnClickListener {

    final FragmentAddSearchResults resultsFragment;
    
    NextWeekClickListener(final FragmentAddSearchResults resultsFragment) {
        this.resultsFragment = resultsFragment;
    }
    
    @Override
    public void onClick(View v) {
        // Both fields must change together, or the header label and the date range would disagree.
        resultsFragment.selectedDate = AppContext.addDays(resultsFragment.selectedDate, 7);
        resultsFragment.weekOffset++;
        resultsFragment.loadResults();                
    }

}
