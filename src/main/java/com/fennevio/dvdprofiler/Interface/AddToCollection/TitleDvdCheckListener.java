/*
 * Stores the checked state of the toggle it listens to as the TitleSearchDVD preference. Whenever
 * that toggle is unchecked, the toggle passed to the constructor is set checked.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class TitleDvdCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FragmentAddByTitle titleFragment;   
    private final ToggleButton dvdToggle;
    
    TitleDvdCheckListener(final FragmentAddByTitle titleFragment, ToggleButton dvdToggle) {
        this.titleFragment = titleFragment;        
        this.dvdToggle = dvdToggle;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton p1, boolean p2) {
        // The stored value comes from the toggle itself, so the preference keeps the unchecked
        // state even though the other toggle is switched on.
        AppContext.setPrefBoolean("TitleSearchDVD", p1.isChecked());
        if (!p1.isChecked()) {
            dvdToggle.setChecked(true);
        }
    }

}
