/*
 * Stores the checked state of the toggle it listens to as the TitleSearchBD preference. Whenever
 * that toggle is unchecked, the toggle passed to the constructor is set checked.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class TitleBdCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FragmentAddByTitle titleFragment;   
    private final ToggleButton bdToggle;
    
    TitleBdCheckListener(final FragmentAddByTitle titleFragment, ToggleButton bdToggle) {
        this.titleFragment = titleFragment;        
        this.bdToggle = bdToggle;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton p1, boolean p2) {
        // Reads the button rather than the event's boolean; the two give the same value.
        AppContext.setPrefBoolean("TitleSearchBD", p1.isChecked());
        if (!p1.isChecked()) {
            bdToggle.setChecked(true);
        }
    }

}
